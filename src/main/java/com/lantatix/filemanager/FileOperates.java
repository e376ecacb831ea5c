/*
 * Carries out file-system edits (delete, create folder or file, copy, move and rename) on one
 * shared instance, and reports each outcome to an optional listener as well as through return
 * values. Delete and copy walk directory trees by calling themselves for each child. Copy, move
 * and rename pick a free destination name by adding a rising "_n" suffix, or, for rename, refuse a
 * taken name. Every method except copy is synchronized on the instance, and the listener set
 * through setFileListener is shared by every caller of getInstance.
 */
package com.lantatix.filemanager;

import android.text.TextUtils;

import hz.dodo.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileOperates {
	/**
	 * Each method checks this for null before calling it, so the operations still work with no
	 * listener; callers then learn results only from return values.
	 */
	FileListener fileListener;
	private static FileOperates instance;

	public void setFileListener(FileListener listener) {
		fileListener = listener;
	}

	/**
	 * addFile follows a path that now exists, removeFile one that is gone, delFail each entry that
	 * could not be deleted, fileExist a create target already taken, and errorMsg carries
	 * exception or space-failure text.
	 */
	interface FileListener {
		public void addFile(String path, boolean isDir);

		public void removeFile(String path, boolean isDir);
		
		public void delFail(File f);

		public void fileExist();

		public void errorMsg(String msg);
	}

	/**
	 * Created lazily on first call; later calls return the same object and listener.
	 */
	public static FileOperates getInstance() {
		if (instance == null) {
			instance = new FileOperates();
		}
		return instance;
	}

	/**
	 * Returns true only if f itself was deleted; null or a missing path gives false with no
	 * callback.
	 */
	public synchronized boolean deleteFile(File f) {
		boolean delOk = false;
		if (f != null && f.exists()) {
			boolean isdir = f.isDirectory();
			String filePath = f.getAbsolutePath();
			if (isdir) {
				File[] files = f.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						boolean dir = file.isDirectory();
						String path = file.getAbsolutePath();
						if (dir) {
							// The child directory reports its own removals and failures; its
							// return value is not used here.
							deleteFile(file);
						} else {
							if (file.delete()) {
								if (fileListener != null) {
									fileListener.removeFile(path, dir);
								}
							} else {
								if (fileListener != null) {
									fileListener.delFail(file);
								}
							}
						}
					}
				}
			}
			// Runs after the children, so if any child failed and is still there, this delete
			// fails, delFail is reported for f and false is returned.
			if (f.delete()) {
				delOk = true;
				if (fileListener != null) {
					fileListener.removeFile(filePath, isdir);
				}
			} else {
				if (fileListener != null) {
					fileListener.delFail(f);
				}
			}
		}
		return delOk;
	}

	/**
	 * A null or empty path returns false without any callback.
	 */
	public synchronized boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteFile(new File(path));
	}

	//创建文件夹
	public synchronized File CreateFolder(String path, String name) {
		// Returns the new folder, or null when the target exists (fileExist), mkdir fails (no
		// callback) or an exception occurs (errorMsg).
		Logger.v("CreateFolder >>> " + path + "," + name);
		File file = null;
		try {
			String filePath = Util.makePath(path, name);
			file = new File(filePath);
			if (file.exists()) {
				if (fileListener != null) {
					fileListener.fileExist();
				}
				return null;
			}
			// mkdir creates only the last path level, so a missing parent makes this fail.
			if (file.mkdir()) {
				if (fileListener != null) {
					fileListener.addFile(filePath, file.isDirectory());
				}
			} else {
				file = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (fileListener != null) {
				fileListener.errorMsg(e.toString());
			}
			file = null;
		}
		return file;
	}

	//创建新文件
	public synchronized File CreateFile(String path, String name) {
		// Returns the new empty file, or null when the target exists (fileExist), createNewFile
		// returns false (no callback) or an IOException occurs (errorMsg).
		Logger.v("CreateFile >>> " + path + "," + name);
		File file = null;
		String filePath = Util.makePath(path, name);
		file = new File(filePath);
		if (file.exists()) {
			if (fileListener != null) {
				fileListener.fileExist();
			}
			file = null;
		} else {
			try {
				if (file.createNewFile()) {
					if (fileListener != null) {
						fileListener.addFile(filePath, file.isDirectory());
					}
				} else {
					file = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (fileListener != null) {
					fileListener.errorMsg(e.toString());
				}
				file = null;
			}
		}
		return file;
	}

	//复制
	public String copyFile(String path, String dir) {
		// Null or empty arguments, or a source that does not exist, return null.
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dir)) {
			return null;
		}
		File f = new File(path);
		if (f.exists()) {
			return copyFile(f, dir);
		}
		return null;
	}

	
	//复制文件到指定目录
	public String copyFile(File f, String path) {

		// Returns the destination path of the copy, or null when f is null or missing, or when the
		// copy fails.
		String dstPath = null;
		if (f != null && f.exists()) {
			String filename = f.getName();
			FileInputStream fileIn = null;
			FileOutputStream fileOut = null;
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			File tmpFile = null;
			try {
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					if (files != null && files.length != 0) {
						for (File file : files) {
							// Each child goes into path/filename; that folder is created by the
							// file branch's mkdirs, so an existing folder of the same name is
							// merged into. The returned path is set whatever the children's
							// results.
							copyFile(file, Util.makePath(path, filename));
						}
						dstPath = Util.makePath(path, filename);
					} else {
						// An empty directory gets a free name; the suffix is added to the last
						// name tried each round.
						File file = new File(Util.makePath(path, filename));
						int number = 1;
						String newPath;
						if (file.exists()) {
							while (file.exists()) {
								String newName = file.getName() + "_" + number;
								newPath = Util.makePath(path, newName);
								file = new File(newPath);
								number++;
							}
						}
						if (!file.exists()) {
							file.mkdirs();
						}
						dstPath = file.getAbsolutePath();
					}

				} else {
					fileIn = new FileInputStream(f);
					File dir = new File(path);
					// The destination folder and its parents are made here, which is what creates
					// the folders of a recursive directory copy.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String newPath = Util.makePath(path, filename); //为文件创建路径
					File newFile = new File(newPath);
					int number = 1;
					// If a.txt exists, the loop tries a_1.txt, then a_2.txt, and so on; temp keeps
					// the first name so suffixes do not stack, and a name with no extension
					// becomes name_1.
					if (newFile.exists()) {
						String temp = newFile.getName();
						while (newFile.exists()) {
							String ext = Util.getExtFromFilename(temp);
							if ("".equals(ext)) {
								newPath = Util.makePath(path,
										Util.getNameFromFilename(temp) + "_" + number);
							} else {
								newPath = Util.makePath(path,
										Util.getNameFromFilename(temp) + "_" + number + "." + ext);
							}
							newFile = new File(newPath);
							number++;
						}
					}
					// Data goes to a ".hdd" temp file so the final name appears only after a whole
					// copy; a failed rename deletes the temp and returns null with no callback.
					tmpFile = new File(newFile.getAbsolutePath() + ".hdd");
					fileOut = new FileOutputStream(tmpFile);
					inChannel = fileIn.getChannel();
					outChannel = fileOut.getChannel();
					long bytesTransferred = inChannel.transferTo(0, inChannel.size(), outChannel); //进行复制
					// One call may move less than asked (never more than 2 GB), so the copy goes on
					// from where it stopped until it is whole or a call moves nothing.
					long n = bytesTransferred;
					while (n > 0 && bytesTransferred < inChannel.size()) {
						n = inChannel.transferTo(bytesTransferred, inChannel.size() - bytesTransferred, outChannel);
						bytesTransferred += n;
					}
					// A total below the source size is treated as out of space; the partial temp
					// file is removed and no path is returned.
					if (bytesTransferred == inChannel.size()) { //SD卡空间足够复制
						if (tmpFile.renameTo(newFile)) {
							dstPath = newFile.getAbsolutePath();
							if (fileListener != null) {
								fileListener.addFile(newFile.getAbsolutePath(),
										newFile.isDirectory()); //传递复制之后的新文件
							}
						} else {
							if (tmpFile != null && tmpFile.exists()) {
								tmpFile.delete();
							}
						}
					} else {
						if (tmpFile != null && tmpFile.exists()) {
							tmpFile.delete();
						}
						if (fileListener != null) {
							fileListener.errorMsg("write failed: ENOSPC (No space left on device)");
						}
					}
				}
			} catch (Exception e) {
				// Any failure removes a partial temp file and reports the exception text.
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
				if (fileListener != null) {
					fileListener.errorMsg(e.toString());
				}
				dstPath = null;
			} finally {
				// Close errors are only printed; they do not change the returned path.
				try {
					if (inChannel != null) {
						inChannel.close();
					}
					if (outChannel != null) {
						outChannel.close();
					}
					if (fileIn != null) {
						fileIn.close();
					}
					if (fileOut != null) {
						fileOut.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dstPath;
	}

	//文件移动
	public synchronized String moveFile(String path, String dstPath) {
		String newFilePath = null;
		if (path != null && dstPath != null) {
			File file = new File(path);
			if (file.exists()) {
				// The name is the text after the last "/", or the whole path if there is none.
				String filename = path.substring(path.lastIndexOf("/") + 1); //文件名
				newFilePath = Util.makePath(dstPath, filename); //新文件路径
				try {
					boolean isdir = file.isDirectory();
					File newFile = new File(newFilePath);
					int number = 1;
					if (newFile.exists()) {
						// Directories get "_n" added to the last name tried; files use the same
						// name, number and extension scheme as copy.
						if (isdir) {
							while (newFile.exists()) {
								String newDirName = newFile.getName() + "_" + number;
								newFilePath = Util.makePath(dstPath, newDirName);
								newFile = new File(newFilePath);
								number++;
							}
						} else {
							String tempName = newFile.getName();
							while (newFile.exists()) {
								String ext = Util.getExtFromFilename(tempName);
								if ("".equals(ext)) {
									newFilePath = Util.makePath(dstPath,
											Util.getNameFromFilename(tempName) + "_" + number);
								} else {
									newFilePath = Util.makePath(dstPath,
											Util.getNameFromFilename(tempName) + "_" + number + "."
													+ ext);
								}
								newFile = new File(newFilePath);
								number++;
							}
						}
					}
					// File.renameTo can fail, for example across file systems; failure returns
					// null with no callback, success reports removal of the old path and then the
					// new one.
					if (file.renameTo(newFile)) {
						if (fileListener != null) {
							fileListener.removeFile(path, isdir);
							fileListener.addFile(newFile.getAbsolutePath(), newFile.isDirectory());
						}
					} else {
						newFilePath = null;
					}
				} catch (SecurityException e) {
					// Only SecurityException is caught here; it is reported and logged, and null
					// is returned.
					if (fileListener != null) {
						fileListener.errorMsg(e.toString());
					}
					Logger.e("Fail to move file," + e.toString());
					newFilePath = null;
				}

			}
		} else {
			Logger.i("moveFile: null parameter");
		}
		return newFilePath;
	}

	//文件重命名
	public synchronized boolean renameFile(String path, String newPath) {
		boolean renamed = false;
		if (path != null && newPath != null) {
			File file = new File(path);
			try {
				// A missing source returns false with no callback.
				if (file.exists()) {
					File newFile = new File(newPath);
					if (newFile.exists()) {
						// Thrown into this method's own catch, so a taken target is reported
						// through errorMsg and false is returned.
						throw new IOException("file exists");
					}
					boolean isdir = file.isDirectory();
					renamed = file.renameTo(newFile);
					if (renamed) {
						if (fileListener != null) {
							fileListener.removeFile(path, isdir);
							fileListener.addFile(newPath, newFile.isDirectory());
						}
					}
				}
			} catch (Exception e) {
				if (fileListener != null) {
					fileListener.errorMsg(e.toString());
				}
				Logger.e("Fail to rename file," + e.toString());
			}
		} else {
			Logger.i("renameFile: null parameter");
		}
		return renamed;
	}
}
