/*
 * Holds one time report's app id, type and time, and on ReportSender's executor thread calls
 * sendTimeReport with them.
 */
package com.lantatix.filemanager.ad.sync;

class ReportTimeTask implements Runnable {
	
	final ReportSender owner;
	final String appId;
	final String type;
	final String time;

	ReportTimeTask(ReportSender owner, String appId, String type, String time){
		this.owner = owner;
		this.appId = appId;
		this.type = type;
		this.time = time;
	}

	@Override
	public void run() {
		owner.sendTimeReport(appId, type, time);
	}

}
