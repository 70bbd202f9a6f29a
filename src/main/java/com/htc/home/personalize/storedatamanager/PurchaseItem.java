/*
 * Holds the order ID, download URL and creation time of one purchase.
 */
package com.htc.home.personalize.storedatamanager;

public class PurchaseItem {
	
	String orderID;
	String downloadURL;
	String createdTime;
}
