/*
 * Unpacks the AARs named in two list files and merges their jars into the class output folders.
 * Each main AAR's res folder is rewritten by fixIds and then added as a resource folder. Its
 * manifest package is collected when it has a non-empty R.txt. One aapt run then builds the R
 * sources and the resource package. The Robolectric config is written only after that run exits
 * with 0, because it points at the package file the run produces.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (JDK only): Maven puts no AAR on a
 * class path, so this unzips the AARs that maven-dependency-plugin listed, copies their classes
 * into target/classes (test-only AARs into target/test-classes), runs aapt once over the app's
 * and the AARs' resources, and writes Robolectric's test_config.properties.
 * Arguments: the target folder, the framework-res.apk that aapt links against.
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        // The parent of the target folder is taken as the project root, and the src/main paths
        // below are resolved against it.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        List<String> mainAars = list(target.resolve("aars-main.txt"));
        // The list is copied into an ArrayList because removeAll cannot change the fixed-size list
        // that list() returns. An AAR named in both files is unpacked only into classes.
        List<String> testAars = new ArrayList<>(list(target.resolve("aars-test.txt")));
        testAars.removeAll(mainAars);

        // Of several -S folders, aapt v1 gives the leftmost match precedence, so the app's own
        // res, added first, wins over any AAR's. --auto-add-overlay lets later folders add
        // resources the app lacks, and -m makes aapt create package folders under -J.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : mainAars) {
            Path dir = unpack(Paths.get(aar), target.resolve("aars"), target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                fixIds(res);
                aapt.add("-S");
                aapt.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt and a package attribute in their manifest get an R
            // class of their own through --extra-packages.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // Test-only AARs contribute classes alone; their resources never reach aapt.
        for (String aar : testAars) {
            unpack(Paths.get(aar), target.resolve("aars"), target.resolve("test-classes"));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            aapt.addAll(List.of("-A", assets.toString()));
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        aapt.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            // aapt expects the extra packages joined by colons, for example "p.one:p.two".
            aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        }
        // inheritIO shows aapt's output in the build log, and a non-zero exit stops the step
        // before the config is written.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.liquid.box\n");
    }

    private static List<String> list(Path file) throws IOException {
        // A missing or blank file gives an empty list; on Linux "a.aar:b.aar" gives two entries.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    /** Unzips one AAR and extracts its classes.jar and libs/*.jar into classesDir. */
    private static Path unpack(Path aar, Path aarsDir, Path classesDir) throws IOException {
        // The folder name is the file name without ".aar", so a rerun unpacks over the same
        // folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = aarsDir.resolve(name);
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // Every jar goes into the same classesDir, so a class present in two jars ends up as
            // the copy from the jar unzipped last.
            unzip(Files.newInputStream(jar), classesDir);
        }
        return dir;
    }

    private static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Normalizing and checking the prefix skips entries such as "../x" that would land
                // outside the folder; META-INF entries are never copied.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // The parent is created because a zip may list a file without its directory
                    // entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt v1 reads no aapt2-style {@code <id name="x"/>} in values files. */
    private static void fixIds(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            // Only XML files whose parent folder starts with "values" are checked.
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml")
                    && f.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                // A plain text replace turns <id name="a"/> into <item type="id" name="a"/>, and a
                // file is rewritten only when something changed.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }
}
