/*
 * Gson model of a shop notification entry: shop name, title, description, numeric id and count.
 */
package seltedor.seatech.customproject.model;

import com.google.gson.annotations.SerializedName;

public class NotifToko {
	@SerializedName("shop_name")
	public String shop_name;
	@SerializedName("title")
	public String title;
	@SerializedName("description")
	public String description;
	@SerializedName("id")
	public int ID;
	@SerializedName("count")
	public int count;
}
