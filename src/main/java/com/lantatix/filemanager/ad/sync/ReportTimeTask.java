package com.lantatix.filemanager.ad.sync;

class ReportTimeTask implements Runnable {
	
	final ReportSender owner;
	final String albumId;
	final String show;
	final String time;

	ReportTimeTask(ReportSender owner, String appId, String show, String time){
		this.owner = owner;
		this.albumId = appId;
		this.show = show;
		this.time = time;
	}

	@Override
	public void run() {
		owner.sendTimeReport(albumId, show, time);
	}

}
