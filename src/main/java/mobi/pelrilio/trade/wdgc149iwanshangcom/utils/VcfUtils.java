/*
 * Stores one contact's name, mobile and work phones, email, website and work address, either as
 * rows in the Android contacts provider or as a vCard 3.0 file on external storage. insertContact
 * writes one RawContacts row and then one Data row per field, each tied to that raw contact's id.
 * saveVcf fills the format constants below with String.format and writes them between BEGIN and
 * END lines. Both methods print and swallow exceptions instead of throwing.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * VCF(联系人相关)工具
 */
public class VcfUtils {
	// 保存
	private static final String _Name = "N:;%s;;;\n";
	/**
	 * FN carries the same name that N puts in its given-name slot, matching insertContact, which
	 * stores the name only as GIVEN_NAME.
	 */
	private static final String _FName = "FN:%s\n";
	private static final String _Mobile = "TEL;TYPE=CELL:%s\n";
	private static final String _Tel = "TEL;TYPE=WORK:%s\n";
	private static final String _Email = "EMAIL;TYPE=WORK:%s\n";
	private static final String _Address = "ADR;TYPE=WORK;CHARSET=UTF-8:;;;;%s;;\n";
	private static final String _URL = "URL;TYPE=WORK:%s\n";

	
	/**保存联系人信息到系统通讯录中 
	 * @param context Context
	 * @param name 姓名
	 * @param mobile 手机
	 * @param tel 座机
	 * @param email 邮箱
	 * @param address 地址
	 * @param url 网址
	*/
	public static void insertContact(Context context, String name,String mobile,String tel,String email,String address,String url){
		try {
			ContentValues values = new ContentValues();
			//插入空记录 获得rawContactId
			Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			if(rawContactUri !=null){
				long rawId=ContentUris.parseId(rawContactUri);
				//添加联系人Name
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, name);//data2为系统自定义编号  此行为添加姓名
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				
				//添加联系人电话
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, mobile);//data1为系统自定义编号   此行为添加手机号码
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);//data2为常数Phone.TYPE_MOBILE  此行为设置号码为手机类型
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				
				//添加联系人电话
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, tel);//data1为系统自定义编号   此行为添加座机号码
				values.put(Phone.TYPE, Phone.TYPE_WORK);//data2为常数Phone.TYPE_WORK  此行为设置号码为工作类型
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				
				//添加联系人Email
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, email);//data1为系统自定义编号 此行为添加email信息
				values.put(Email.TYPE, Email.TYPE_WORK);
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				
				//添加联系人URL
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				values.put(Website.URL, url);//data1为系统自定义编号 此行为添加网址信息
				values.put(Website.TYPE, Website.TYPE_WORK);
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				
				//添加联系人Address
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawId);
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(StructuredPostal.FORMATTED_ADDRESS, address);//data1为系统自定义编号 此行为添加地址
				values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				// The alert follows once the data inserts have been issued; the URIs those inserts
				// return are not checked.
				CommonUtil.alert(context, "添加成功");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	
	
	/**根据联系人信息创建VCF文件   
	 * @return 成功返回文件路径, 失败返回错误标识码:"0"
	*/

	public static String saveVcf(Context context, String name,String mobile,String tel,String email,String address,String url) {
		// 保存
		String rel = Environment.getExternalStorageDirectory().toString()+"/"+CommonUtil.getPackpageName(context)+"/" + DateTimeUtil.getDateTime()+ ".vcf";
		try {
			// The file is named by the current date-time under a folder named after the package;
			// if that folder does not exist, FileWriter throws and "0" is returned instead of the
			// path.
			FileWriter fw = new FileWriter(rel);
			BufferedWriter bw = new BufferedWriter(fw);
			// String.format renders a null argument as the text "null", so a null field appears in
			// the card as that word.
			String text = "BEGIN:VCARD\n"
					+"VERSION:3.0\n"
					+String.format(_Name, name)
					+String.format(_FName, name) 
					+ String.format(_Mobile, mobile)
					+ String.format(_Tel, tel)
					+ String.format(_Email, email)
					+ String.format(_Address, address)
					+ String.format(_URL, url)
					+"END:VCARD\n";
			bw.write(text);
			bw.close();
			fw.close();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			rel = "0";
		}
		return rel;
	}

}
