/*
 * Copies generated R smali files into the smali folders of fixed target packages, then rewrites
 * the package path inside them. handlerPlugin derives ORIGINAL_PACKAGE from the rPath parameter
 * and stores the base path. processAllPackages then runs a copy step followed by a rewrite step
 * for each target package, and both steps read those two fields, so they must be set first. Other
 * helpers scan smali directories for R classes, delete R files, and copy files, streams and
 * directory trees.
 */
package com.vallaria.channel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {

    /**
     * Maps a smali directory name to the list of dotted package names that hold R classes;
     * scanAllSmaliDirectories fills it.
     */
    private Map smaliDirPackages = new HashMap();
    /**
     * Dotted package of the generated R classes, taken from rPath. It names the source folder
     * under gen/out and is the path replaced inside copied files.
     */
    private String ORIGINAL_PACKAGE;
    private String path;

    /**
     * Every exception, including the RuntimeException thrown by copy, is caught and printed here,
     * so a failure never reaches the caller. A missing or malformed rPath also just prints and
     * returns.
     */
    public void handlerPlugin(String path, Map<String, Object> paramsMap) {
        try {
            System.out.println("===== 【多DEX·无Lambda】APK资源ID修复工具 =====");

            // ==============================
            // 【最关键】安全获取 rPath（可能为空就报错）
            // ==============================
            Object rPathObj = paramsMap.get("rPath");
            if (rPathObj == null) {
                System.err.println("❌ 错误：paramsMap 中没有获取到 rPath 参数！");
                return;
            }

            String rPath = String.valueOf(rPathObj);
            System.out.println("✅ 获取 rPath：" + rPath);

            if (!rPath.contains("gen/")) {
                System.err.println("❌ 错误：rPath 中不包含 gen/ 路径：" + rPath);
                return;
            }

            // 切割，提取 ORIGINAL_PACKAGE
            String[] pathArr = rPath.split("gen/");
            if (pathArr.length < 2) {
                System.err.println("❌ 错误：路径切割失败！");
                return;
            }

            ORIGINAL_PACKAGE = pathArr[1].replace("/", ".");
            // path must be set before processAllPackages runs, because copyNewRFiles builds its
            // source folder from this field rather than from its argument.
            this.path = path;
            processAllPackages(path);
            System.out.println("\n===== ✅ 处理完成！回编译APK =====");
        } catch (Exception e) {
            System.err.println("\n❌ 插件执行异常：");
            e.printStackTrace();
        }
    }

    // 扫描所有目录： smali, smali_classes2, smali_classes3 ...
    private void scanAllSmaliDirectories(String path) {
        System.out.println("\n🔍 扫描所有 smali 目录...");
        // Only direct children of path/main whose names start with smali are scanned. Each one
        // with at least one R package is recorded under its own name.
        File root = new File(path + "/main");
        File[] dirs = root.listFiles();
        if (dirs == null)
            return;

        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            String name = dir.getName();
            if (dir.isDirectory() && name.startsWith("smali")) {
                List packages = new ArrayList();
                scanDirectoryForR(dir, "", packages);
                if (!packages.isEmpty()) {
                    smaliDirPackages.put(name, packages);
                    System.out.println("✅ 目录：" + name + " 找到包数量：" + packages.size());
                    for (int j = 0; j < packages.size(); j++) {
                        System.out.println("   - " + packages.get(j));
                    }
                }
            }
        }
        // Finding nothing ends the whole JVM with status 0 instead of returning to the caller.
        if (smaliDirPackages.isEmpty()) {
            System.out.println("未找到任何包");
            System.exit(0);
        }
    }

    // 递归找 R 类
    private void scanDirectoryForR(File dir, String currentPath, List outPackages) {
        File[] files = dir.listFiles();
        if (files == null)
            return;

        // 当前目录是否有 R.smali
        boolean hasR = false;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String name = f.getName();
            // A directory counts as a package when it holds R.smali or any R$*.smali file, such as
            // R$id.smali.
            if (name.equals("R.smali") || (name.startsWith("R$") && name.endsWith(".smali"))) {
                hasR = true;
                break;
            }
        }

        // Recursion stops at the first directory that holds R files, so packages nested beneath it
        // are never visited. The app's own package is left out, and R files directly in the smali
        // root give the empty package name.
        if (hasR) {
            String pkg = currentPath.replace("/", ".");
            if (!pkg.equals(ORIGINAL_PACKAGE)) {
                outPackages.add(pkg);
            }
            return;
        }

        // 继续往下扫描
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                String newPath;
                // Paths are built slash-separated with no leading slash (com, then com/example)
                // and are turned into dots only when recorded.
                if (currentPath.isEmpty()) {
                    newPath = f.getName();
                } else {
                    newPath = currentPath + "/" + f.getName();
                }
                scanDirectoryForR(f, newPath, outPackages);
            }
        }
    }

    // 批量处理所有包
    private void processAllPackages(String path) throws Exception {
        System.out.println("\n🚀 开始处理所有包...");
        // Both steps target only the main smali directory. Each package is copied before it is
        // rewritten, since the rewrite works on files already in the target folder.
        String fullPath = path + "/main/smali";
        copyNewRFiles(fullPath, "com.miui.zeus.mimo.sdk");
        replacePackageInSmali(fullPath, "com.miui.zeus.mimo.sdk");
        copyNewRFiles(fullPath, "androidx.recyclerview");
        replacePackageInSmali(fullPath, "androidx.recyclerview");
    }

    // 删除旧 R 文件
    private void deleteOldRFiles(String smaliPath, String pkg) {
        System.out.println("🗑️ 删除旧 R 文件");
        // Removes only R.smali and R$*.smali files that sit directly in the package folder. A
        // missing folder or a failed delete is ignored.
        File dir = new File(smaliPath + "/" + pkg.replace(".", "/"));
        if (!dir.exists())
            return;

        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String name = f.getName();
            if (name.equals("R.smali") || (name.startsWith("R$") && name.endsWith(".smali"))) {
                f.delete();
            }
        }
    }

    // 复制新 R
    private void copyNewRFiles(String smaliPath, String targetPkg) throws IOException {
        System.out.println("📤 复制新 R 文件");
        String sourceDir = path + "/gen/out/" + ORIGINAL_PACKAGE.replace(".", "/");
        String targetDir = smaliPath + "/" + targetPkg.replace(".", "/");
        System.out.println("gen文件夹---》  " + sourceDir);
        System.out.println("目标文件夹---》  " + targetDir);
        File target = new File(targetDir);
        // The target folder is created if needed. When the source folder under gen/out is absent,
        // listFiles returns null and nothing is copied.
        if (!target.exists()) {
            target.mkdirs();
        }

        File[] files = new File(sourceDir).listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            // Each entry is copied by name, and any file of the same name in the target is
            // overwritten.
            File file1 = new File(sourceDir, files[i].getName());
            File file2 = new File(targetDir + "/" + files[i].getName());
            copy(file1, file2);
        }

        System.out.println("📤 复制新 R 文件完成");
    }

    /**
     * Returns the destination. An IOException becomes a RuntimeException naming both files, and
     * the stream copy closes the streams.
     */
    public File copy(File f1, File f2) {
        try {
            FileInputStream in = new FileInputStream(f1);
            FileOutputStream out = new FileOutputStream(f2);

            copy(in, out);
        } catch (IOException ex) {
            throw new RuntimeException("copy file:" + f1 + " to:" + f2 + " fail:" + ex.toString());
        }

        return f2;
    }

    // 替换包名
    private void replacePackageInSmali(String smaliPath, String targetPkg) throws IOException {
        System.out.println("🔄 替换包名");
        // Both values are slash paths as they appear in smali type names. For example, with
        // ORIGINAL_PACKAGE com.example.app and target com.miui.zeus.mimo.sdk,
        // Lcom/example/app/R$id; becomes Lcom/miui/zeus/mimo/sdk/R$id;.
        String oldPkgPath = ORIGINAL_PACKAGE.replace(".", "/");
        String newPkgPath = targetPkg.replace(".", "/");
        String pkgDir = smaliPath + "/" + targetPkg.replace(".", "/");
        System.out.println("🔄 旧包名  " + oldPkgPath);
        System.out.println("🔄 新包名  " + newPkgPath);
        System.out.println("🔄 smali_dir  " + pkgDir);
        File[] files = new File(pkgDir).listFiles();
        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String name = f.getName();
            if (name.equals("R.smali") || (name.startsWith("R$") && name.endsWith(".smali"))) {
                String allLine = readAllLine(f);
                // Every occurrence in the file is replaced, not only the class header.
                allLine = allLine.replaceAll(oldPkgPath, newPkgPath);
                writeAllLine(f, allLine);
            }
        }
        System.out.println("🔄 替换完成");
    }

    private String readAllLine(File file) throws IOException {
        // FileReader here and FileWriter in writeAllLine both use the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            sb.append(line);
            // Each line is rejoined with \n\r, so the rewritten file does not keep its original
            // line endings.
            sb.append("\n\r");
        }

        reader.close();
        return sb.toString();
    }

    private void writeAllLine(File file, String allLine) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(allLine);
        writer.close();
    }

    /**
     * Mirrors a tree recursively. Subfolders are created with mkdir, so the destination root must
     * already exist, and existing files are deleted before copying. A missing or empty source does
     * nothing.
     */
    public void copyDir(String from, String to) {
        File fromFile = new File(from);
        File[] files = fromFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File item : files) {
            File targetFile = new File(to, item.getName());
            if (item.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdir();
                }
                copyDir(item.getAbsolutePath(), targetFile.getAbsolutePath());
            } else {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                copy(item.getAbsolutePath(), targetFile.getAbsolutePath());
            }
        }
    }

    /**
     * 将输入流的数据拷贝到输出流中
     *
     * @param inputStream
     * @param outputStream
     */
    public void copy(InputStream inputStream, OutputStream outputStream)
        throws IOException {

        try {
            // Reads 2048-byte chunks until read returns -1 and writes only the bytes read. Both
            // streams are closed in finally even on failure, and errors while closing are printed,
            // not thrown.
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
        } finally {
            try {
                if (null != inputStream)
                    inputStream.close();
                if (null != outputStream)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the File overload, but takes paths and returns nothing.
     */
    public void copy(String from, String to) {
        File f1 = new File(from);
        File f2 = new File(to);
        try {
            FileInputStream in = new FileInputStream(f1);
            FileOutputStream out = new FileOutputStream(f2);

            copy(in, out);
        } catch (IOException ex) {
            throw new RuntimeException("copy file:" + from + " to:" + to + " fail:" + ex.toString());
        }
    }
}
