/*
 * Carries one album report's arguments to a ReportSender's executor thread and calls
 * sendAlbumReport there.
 */
package com.lantatix.filemanager.ad.sync;

class ReportAlbumTask implements Runnable {
	
	final ReportSender owner;
	final String albumId;
	final String appId;

	ReportAlbumTask(ReportSender owner, String albumId, String appId){
		this.owner = owner;
		this.albumId = albumId;
		this.appId = appId;
	}

	@Override
	public void run() {
		owner.sendAlbumReport(albumId, appId);
	}

}
