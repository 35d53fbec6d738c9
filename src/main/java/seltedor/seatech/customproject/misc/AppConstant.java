/*
 * Holds the user-facing messages for connection and server errors and for verification-code,
 * phone-number, referral-code and shop-phone prompts, plus two table-name constants.
 * MESSAGE_CODE_CHECK builds a message by placing its argument after a "+". For example, smsTo
 * "6281" yields "Buka SMS di No. +6281 untuk mendapatkan kode verifikasi".
 */
package seltedor.seatech.customproject.misc;

public class AppConstant {
	public static final String ERROR_CONNECTION = "Gangguan koneksi internet, silahkan cek koneksi internet Anda dan coba kembali";
	public static final String ERROR_SERVER = "Maaf, terdapat gangguan pada server. Silahkan dicoba kembali nanti";
	public static final String ERROR_CODE_INVALID = "Kode verifikasi yang anda masukkan salah, mohon periksa lagi atau kirim ulang kode baru";
	public static final String ERROR_CODE_EMPTY = "Harap masukkan kode verifikasi yang telah dikirim ke nomor anda";
	public static final String ERROR_PHONE_NUMBER_INVALID = "Mohon isi nomor telepon Anda yang valid";
	public static final String ERROR_PHONE_NUMBER_EMPTY = "Mohon isi nomor telepon Anda";
	public static final String ERROR_REFERAL_CODE_EMPTY = "Mohon isi kode referal Anda";
	public static final String MESSAGE_CODE_SENT = "Kode verifikasi telah dikirim, silahkan masukkan kode terbaru untuk melanjutkan";
	public static final String ERROR_SHOP_NUMBER_EMPTY = "Toko ini belum memiliki Nomor Telepon";
	
	public static final String TB_CATEGORY_GLOBAL = "bolecicategory";
	public static final String TB_SATUAN_GLOBAL = "bolecisatuan";
	public static String MESSAGE_CODE_CHECK(String smsTo) {
		return "Buka SMS di No. +" + smsTo + " untuk mendapatkan kode verifikasi";
	}
}
