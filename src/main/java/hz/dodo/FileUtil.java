/*
 * Reads a whole file as UTF-8 text, or writes a string to a file as UTF-8 after creating its
 * parent directories. read returns null on any failure, and write only logs failures.
 */
package hz.dodo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil{
	public String read(String path){
		try(FileInputStream in = new FileInputStream(path)){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while((n = in.read(b)) != -1)out.write(b, 0, n);
			return out.toString("UTF-8");
		}catch(Exception e){
			return null;
		}
	}

	public void write(String content, String path){
		File f = new File(path);
		f.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(f)){
			out.write(content.getBytes("UTF-8"));
		}catch(Exception e){
			Logger.e("FileUtil write:" + e.toString());
		}
	}
}
