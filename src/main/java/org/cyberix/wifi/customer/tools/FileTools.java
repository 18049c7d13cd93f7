package org.cyberix.wifi.customer.tools;

import com.vaadin.server.FileResource;
import com.vaadin.server.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.jobs.JobsDataService;

public final class FileTools {
	
	private FileTools() {
	}

	/**
	 * Сохраняет данные в файл
	 * @param fileName имя файла
	 * @param text данные для записи
	 */
	public static void save(String fileName, byte[] text) throws Exception {
		// Creates or overwrites the file. Any failure is rethrown with the file name in the
		// message.
		try (FileOutputStream fw = new FileOutputStream(fileName)) {
			fw.write(text);
			fw.flush();
		} catch (Exception e) {
			throw new Exception("Save FILE "+fileName+" error", e);
		}
	}
	
	
	/**
	 * Загрузка файла в виде байтового массива в строку
	 * @param fileName имя файла
	 */
	public static String loadStoreAsBytes(String fileName) throws CyberixException {
		// The buffer is sized from File.length() cast to int, so this holds only for files under 2
		// GB. The bytes are then formatted by DumpTools.listArray with ',' as the separator.
		File file = new File(fileName);
		long size = file.length();
		byte[] bb = new byte[(int) size];
		try (FileInputStream fs = new FileInputStream(file)) {
			fs.read(bb);
		} catch (Exception e) {
			throw new CyberixException(e, "loadStoreAsBytes error : ", e);
		}
		return DumpTools.listArray(bb, ',');
	}

	/**
	 * Загрузка файла (в любой кодировке)
	 * @param fileName имя файла
	 * @param codePage Кодовая страница
	 */
	public static String loadFile(String fileName, String codePage) throws CyberixException {
		String result = "";
		try {
			File f = new File(fileName);
            try (FileInputStream fis = new FileInputStream(f)) {
                byte[] buf = new byte[(int) f.length()];
				fis.read(buf);
				// A null codePage decodes with the platform default charset. An unknown charset
				// name throws and is wrapped below.
				if (codePage==null) {
					 result = new String(buf);
				} else {
					 result = new String(buf, codePage);
				}
            }
		} catch (Exception e) {
			throw new CyberixException(e, Msg.getMessage("system.server.filetools.readerrorcode", fileName, codePage), e);
		}
		return result;
	}
	
	
	/**
     * Загрузка файла, в виде набора байт
     * @param fileName имя файла
     * @return содержимое файла
     * @throws CyberixException ошибка чтения файла
     */
    public static byte[] loadFileAsBytes(String fileName) throws CyberixException {
        byte[] buf;
        try {
            File f = new File(fileName);
            try (FileInputStream fis = new FileInputStream(f)) {
                buf = new byte[(int) f.length()];
                fis.read(buf);
            }
        } catch (Exception e) {
            throw new CyberixException(e, Msg.getMessage("system.server.filetools.readerror", fileName), e);
        }
        return buf;
    }

	
	/**
	 * Создание {@link java.util.Properties} с чтением их из файла, со
	 * стандартной обработкой ошибок. Файлы с окончанием "xml" читаются в XML-формате.
	 * @param file файл свойств
	 * @return результат чтения
	 * @throws CyberixException ошибки при открытии файла, или при чтении свойств
	 */
	public static Properties loadProperties(File file) throws CyberixException {
		Properties result = new Properties();
		try {
			try (FileInputStream fis = new FileInputStream(file)) {
				// Any name ending in "xml", not only ".xml", is read in the XML properties format.
				// Other files use the plain properties format, which Properties.load reads as
				// ISO-8859-1.
				if (file.getName().endsWith("xml")) {
					result.loadFromXML(fis);
				} else {
					result.load(fis);  
				}
			}
		} catch (Exception e) {
			throw new CyberixException(301, e, "Load FILE '", file, "' properties error :\n", e);
		}
		return result;
	}
	
	
	
	/**
	 * Возвращает трансформированное имя файла. Если имя задано полным путём,
	 * то ничего не заменяется. Иначе файл берется относительно папки приложения.
	 *                   
	 * @param fileName исходное имя файла
	 * @return полученное имя файла
	 */
	public static String createFileName(String fileName) {
		// A path is treated as absolute if it starts with "/" or has ':' after the first
		// character, as in "C:\a.txt". "conf/x" becomes "/usr/lib/cyberix-wifi-cab" + separator +
		// "conf/x".
		if (fileName == null) {
			return null;
		}
		// если задан полный путь к файлу
		if (fileName.startsWith("/") || fileName.indexOf(':') > 0) { // unix||win
			return fileName;
		}
		String path = "/usr/lib/cyberix-wifi-cab";
		String sep = File.separator;
		
		// Skips the separator when the base path already ends with one, avoiding a doubled slash.
		if (path.endsWith("/") || path.endsWith("\\")) {
			sep = "";
		}
		return Convert.concatObj(path, sep, fileName);
	}
	
	
	
	/**
	 * Удаляет файл.
	 * @param fileName имя файла для удаления
	 * @param log логгер
	 * @return был ли фактически удален файл
	 */
	public static boolean deleteFile(String fileName, Logger log) {
		// A null name returns false without logging.
		boolean ok = false;
		if (fileName != null) {
			File file = new File(fileName);
			ok = file.delete();
			if (!ok) {
				log.error("Cannot delete FILE '%s'.", file);
			}
		}
		return ok;
	}
	
	
	
	/**
	 * Скачивает файл во временную папку и открывает его на текущей странице
	 * 
	 * @param fileName имя файла
	 */
	 public static void uploadFile(String fileName) {
		 // The local copy is named "/tmp/tmp_" + fileName. The "tmp_" prefix is what
		 // deleteOldFiles matches.
		 String filePathOutputStream  = "%s/%s%s".formatted("/tmp", "tmp_", fileName);
		 File file = new File(filePathOutputStream);
		 try {
			 String urlFile = JobsDataService.getInstance().urlFile(fileName);
			 URL url = new URL(urlFile);
			 try (ReadableByteChannel readableByteChannel = Channels.newChannel(url.openStream());
                  FileOutputStream fileOutputStream = new FileOutputStream(filePathOutputStream)) {
                 // Long.MAX_VALUE means copy until the source stream ends.
                 fileOutputStream.getChannel()
                         .transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
                 FileResource res = new FileResource(file);
                 // Needs a current Vaadin page, so this must run on a UI request thread.
                 Page.getCurrent().open(res, null, false);
             }
		 } catch (IOException | URISyntaxException e) {
			 Log.L.error("Error while saving file: " + e.getMessage(), e);
			 throw new RuntimeException(e);
        } finally {
         // Cleanup runs on success and failure alike. The file just written is newer than five
         // minutes, so it survives this pass.
         deleteOldFiles();
        }
	 }
	 
	 public static void deleteOldFiles() {
        File directory = new File("/tmp");
        if (directory.exists()) {
            // 5 * 60 * 1000 = 300000 ms. Only files that are both older than this and prefixed
            // "tmp_" are removed.
            long purgeTime = System.currentTimeMillis() - (5 * 60 * 1000); // 5 minutes
            File[] listFiles = directory.listFiles();
            for(File file : listFiles) {
                if(file.lastModified() < purgeTime) {
                    if(file.getName().startsWith("tmp_")) {
                        if(!file.delete()) {
                            // A failed delete is only logged, so cleanup continues with the
                            // remaining files.
                            Log.L.info(() -> "Unable to delete file: " + file);
                        }
                    }
                }
            }
        }
    }
}
