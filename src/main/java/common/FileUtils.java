package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileUtils {
    public static List<File> listFiles(String dirPath, String filePrefix) {
        List<File> l = new ArrayList();
        File d = new File(dirPath);
        if (d.exists()) {
            File[] files = d.listFiles();
            if (files != null && files.length > 0) {
                File[] tmp = files;
                int len = files.length;

                for(int i = 0; i < len; ++i) {
                    File f = tmp[i];
                    if (f.isFile() && f.getName().startsWith(filePrefix)) {
                        l.add(f);
                    }
                }
            }
        }

        return l;
    }

    public static void deleteFiles(String dirPath, String filePrefix) {
        List<File> files = listFiles(dirPath, filePrefix);
        Iterator iterator = files.iterator();

        while(iterator.hasNext()) {
            File f = (File)iterator.next();
            if (f.exists()) {
                f.delete();
            }
        }

    }

    public static String readFile(File file) throws IOException {
        StringBuilder buffer = new StringBuilder();
        if (file.isDirectory()) {
            return buffer.toString();
        } else {
            InputStream input = null;
            InputStreamReader inputReader = null;
            BufferedReader reader = null;

            try {
                input = new FileInputStream(file);
                inputReader = new InputStreamReader(input, "UTF-8");
                reader = new BufferedReader(inputReader);

                String line;
                while((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }

                if (input != null) {
                    input.close();
                }

                if (inputReader != null) {
                    inputReader.close();
                }

            }

            return buffer.toString();
        }
    }

    private static File createFile(String riginal, String preFileName) throws IOException {
        File file = null;
        createDir(riginal);
        file = new File(riginal + preFileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

    private static void createDir(String destDirName) {
        File dir = new File(destDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    public static void writeFile(String content, String preFilePath, String preFileName) throws IOException {
        FileOutputStream fos = null;

        try {
            File file = createFile(preFilePath, preFileName);
            file = new File(preFilePath + preFileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }

        }

    }
}
