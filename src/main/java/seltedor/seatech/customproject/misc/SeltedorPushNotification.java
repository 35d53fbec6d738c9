/*
 * Gson model of a push payload. The int type (1 to 4) selects which inner subclass the raw data
 * object is parsed into a second time. The string prefixes are combined with the parsed IDs to
 * form notification tags.
 */
package seltedor.seatech.customproject.misc;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SeltedorPushNotification{
	public static final String NOTIFICATION_ID_PRODUCT = "product";
	public static final String NOTIFICATION_SENDER_ID = "senderid";
	public static final String NOTIFICATION_ORDER = "order";
	public static final String NOTIFICATION_BUY_KONFIRMATION = "konfirmbeli";
	
	public static final int PRODUCT = 1;
	public static final int MESSAGE = 2;
	public static final int ORDER = 3;
	public static final int KONFIRMBELI = 4;
	
	@SerializedName("desc")
	public String description;
	@SerializedName("type")
	public int type;
	@SerializedName("title")
	public String title;
	@SerializedName("img")
	public String imgURL;
	/**
	 * Kept as an unparsed JsonObject so it can be parsed again into the subclass that matches
	 * type.
	 */
	@SerializedName("data")
	public JsonObject data;
	@SerializedName("user_id")
	public String userID;
	@SerializedName("shop_id")
	public String shopID;
	
	/**
	 * Each subclass adds only the ID fields read from data. For example, MessageNotification reads
	 * id_pengirim and id_tujuan, which are joined into the message tag.
	 */
	public class ProductNotification extends SeltedorPushNotification {
		@SerializedName("item_id")
		public String productID;
	}

	public class MessageNotification extends SeltedorPushNotification {
		@SerializedName("id_pengirim")
		public String senderId;
		@SerializedName("id_tujuan")
		public String receiverid;
	}

	public class OrderNotification extends SeltedorPushNotification {
		@SerializedName("order_id")
		public String orderId;
	}
	
	public class KonfirmBeliNotification extends SeltedorPushNotification {
		@SerializedName("order_id")
		public String orderId;
	}
}
