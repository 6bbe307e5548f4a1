package com.renveren.android.space.modal;

/**
 * What a status-bar notification shows. The notification id decides which earlier notification it
 * replaces: 301 antenna, 302 correction, 303 mock location, 304 application running.
 */
public class NotificationParam {
	private String text;
	private String ticker;
	private String contentTitle;
	/**
	 * A drawable that must be a bitmap, since it becomes the large icon.
	 */
	private int imageResourceId;
	private int notificationId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

}
