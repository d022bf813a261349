// Stand-in for fontawesomeiconview's FAIcon.
package com.shifz.fontawesomeiconview;

import com.syreno.nextinit.R;

/**
 * The Font Awesome file icons the app uses. cheatCode is the string resource holding the icon's
 * glyph (its Font Awesome code point), drawn with assets/fa.ttf.
 */
public enum FAIcon {
	FA_FILE_O(R.string.fa_file_o),
	FA_FILE_TEXT(R.string.fa_file_text),
	FA_FILE_AUDIO_O(R.string.fa_file_audio_o),
	FA_FILE_VIDEO_O(R.string.fa_file_video_o),
	FA_FILE_IMAGE_O(R.string.fa_file_image_o),
	FA_FILE_PDF_O(R.string.fa_file_pdf_o),
	FA_FILE_WORD_O(R.string.fa_file_word_o),
	FA_FILE_EXCEL_O(R.string.fa_file_excel_o),
	FA_FILE_POWERPOINT_O(R.string.fa_file_powerpoint_o),
	FA_FILE_ZIP_O(R.string.fa_file_zip_o);

	public final int cheatCode;

	FAIcon(int cheatCode) {
		this.cheatCode = cheatCode;
	}
}
