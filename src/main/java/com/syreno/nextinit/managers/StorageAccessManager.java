/*
 * Lets an activity pick a document through the Storage Access Framework and delivers it to a
 * callback as an NXTIdeaDocument. getFile stores the handler under the request code and launches
 * ACTION_OPEN_DOCUMENT with this manager as the result listener. handleResult takes out the
 * handler for that code and, on RESULT_OK, builds the document from the returned Uri. It queries
 * the content resolver for name, MIME type and size. One shared instance serves all callers.
 */
package com.syreno.nextinit.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.framework.library.util.FileHelper;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.model.NXTIdeaDocument;
import com.syreno.nextinit.view.NXTActivityResultListener;

import java.util.HashMap;

public class StorageAccessManager implements NXTActivityResultListener {

	private static StorageAccessManager singleton = null;
	
	/**
	 * Pending handlers by request code; reusing a code before its result arrives replaces the
	 * earlier handler.
	 */
	private HashMap<Integer,NXTStorageDocumentPickerHandler> requests = new HashMap<Integer,NXTStorageDocumentPickerHandler>();
	
	public interface NXTStorageDocumentPickerHandler
	{
		void onDocumentPick(NXTIdeaDocument document);
	}
	
	private StorageAccessManager()
	{
		
	}
	
	public static StorageAccessManager getSingleton()
	{
		if (singleton==null)
		{
			singleton = new StorageAccessManager();
		}
		return singleton;
	}
	
	/**
	 * ACTION_OPEN_DOCUMENT needs API 19 (KitKat).
	 */
	public static boolean canUploadDocuments() {
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;
	}
	
	public boolean getFile(NextinitActivity activity,String mimeType,int requestCode,NXTStorageDocumentPickerHandler handler)
	{
		boolean success = false;
		// On older platforms nothing is registered and false is returned.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType(mimeType);
	        requests.put(requestCode, handler);
	        activity.startActivityForResultWithListener(intent, requestCode,this );
	        success = true;
		}
		return success;
		
	}
	
	@Override
	public boolean handleResult(Context context, int requestCode,
			int resultCode, Intent data) {
		NXTStorageDocumentPickerHandler handler = requests.get(requestCode);
		// Removed whatever the result code, so cancelled picks leave no entry.
		requests.remove(requestCode);
		boolean handled = false;
		if (resultCode == Activity.RESULT_OK && handler!=null) {
			if(handler!=null)
			{
				handled = true;
				Uri theUri = data.getData();
		        NXTIdeaDocument document = getDocumentFromUri(context,theUri);
		        handler.onDocumentPick(document);
			}
	    }
		return handled;
	}
	
	private NXTIdeaDocument getDocumentFromUri(Context context,
			Uri theUri) {
		String url = theUri.toString();
		// MIME type guessed from the URI string; kept only if the query returns no row.
		String mimeType = FileHelper.getMimeTypeForFilePath(url);
		long size = 0;
		String displayName = null;
		// QUERY DATA
		Cursor cursor = context.getContentResolver().query(theUri, null, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			displayName = cursor.getString(cursor
					.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			mimeType = cursor.getString(cursor
					.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
			// If the provider gives no MIME type, it is guessed from the display name's extension.
			if(mimeType==null)
			{
				mimeType = FileHelper.getMimeTypeForFilePath(displayName);
			}

			int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
			// Size stays 0 when the column is null or unparsable; a value like "1024.0" fails Long
			// parsing and becomes 1024 via the double fallback.
			if (!cursor.isNull(sizeIndex)) {
				// Technically the column stores an int, but cursor.getString()
				// will do the conversion automatically.
				String stringSize = cursor.getString(sizeIndex);
				try {
					size = Long.parseLong(stringSize);
				}catch(NumberFormatException e)
				{
					try
					{
						double doubleSize = Double.parseDouble(stringSize);
						size = (long)doubleSize;
					}catch(NumberFormatException e2)
					{
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}
		else if (cursor != null) {
			cursor.close();
		}
		// displayName stays null if the query returned no row.
		NXTIdeaDocument document = new NXTIdeaDocument(url, displayName,size, mimeType);
		return document;
	}
	
}
