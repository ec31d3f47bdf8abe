/*
 * Reads a raw text resource, such as shader source, into one string.
 */
package com.cyroren.gallery.preview.gl;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResourceReader {

	/**
	 * 从raw资源文件中拿着色器
	 * @return String shaderCode 返回指定shader文件内容
	 */
	public static String readTextFileFromResource(Context context, int resourceId) {
        final StringBuilder body = new StringBuilder();
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
        try {
        	inputStream = context.getResources().openRawResource(resourceId);
        	inputStreamReader = new InputStreamReader(inputStream);
        	bufferedReader = new BufferedReader(inputStreamReader);
        	
            String nextLine;

            // readLine strips line endings, so every line, CRLF or not, ends with a single '\n'.
            // An empty resource yields "".
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (IOException e) {
            // Read failures and missing resources both surface as unchecked RuntimeExceptions
            // carrying the resource id.
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException("Resource not found: "+ resourceId, nfe);
        } finally {
        	// Closing the BufferedReader also closes the wrapped reader and stream. A failure to
        	// close is only printed.
        	if (bufferedReader != null) {
        		try {
        			bufferedReader.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }

        return body.toString();
    }

}
