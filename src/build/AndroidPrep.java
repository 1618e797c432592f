/*
 * Prepares Android library code and resources for a plain Java build. main reads path lists and
 * unpacks archives with unzip, passing each extracted class file through a ClassFilter. The filter
 * can record which R packages the bytecode names (collectRRefs) and rewrite the listed support
 * class names (jetify, via rename). Both bytecode passes walk the class-file constant pool with
 * the same tag-size table, so a tag added to one must be added to the other. The resource
 * directories gathered while unpacking feed an id scan and then one aapt run, whose R.java is
 * copied into each referenced library package.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (java single-file launcher, no deps).
 *
 * 1. unpacks every AAR listed (in dependency declaration order) by dependency:build-classpath
 * 2. patches AAR res/values XML that Debian's aapt v1 rejects (AGP/aapt2-isms)
 * 3. extracts classes.jar (+ libs/*.jar) of every AAR into the classes dir (= target/classes)
 *    and copies them to jarsDir; rewrites a few old support-library class refs to androidx
 * 4. generates a values file declaring every @+id used anywhere (aapt v1 can't forward-ref ids)
 * 5. runs aapt v1: R.java for the app package and the resource apk; then writes the same R (comments stripped)
 *    for every library package whose R class is referenced from library bytecode (aapt's own --extra-packages
 *    output is ~2 MB of javadoc per package: 13 s of aapt + 18 s of javac for 46 packages)
 * 6. writes com/android/tools/test_config.properties for Robolectric (binary resources)
 *
 * Usage: java AndroidPrep.java aarListFile manifest appResDir outDir classesDir genDir jarsDir testConfigDir frameworkRes aapt
 *    or: java AndroidPrep.java --classes-only aarListFile destDir skipListFile
 *        (test-scope AARs, e.g. androidx.test:monitor: classes of the AARs in aarListFile that are not in skipListFile)
 */
public class AndroidPrep {

    // old support-library classes used by hellocharts 1.5.8 / uploadservice 3.3 -> androidx equivalents
    static final String[][] JETIFY = {
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/widget/DrawerLayout", "androidx/drawerlayout/widget/DrawerLayout"},
        {"android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat"},
        {"android/support/v4/app/NotificationCompat", "androidx/core/app/NotificationCompat"},
    };

    public static void main(String[] a) throws Exception {
        // Classes-only mode: each listed AAR's classes.jar is unpacked into a freshly wiped
        // destDir and jetified, but no R references are collected. A skip entry must equal the
        // AAR's Path exactly, after trimming, to exclude it.
        if (a.length == 4 && a[0].equals("--classes-only")) {
            int n = 0;
            List<Path> skip = readList(Paths.get(a[3]));
            deleteTree(Paths.get(a[2]));
            Files.createDirectories(Paths.get(a[2]));
            for (Path aar : readList(Paths.get(a[1]))) {
                if (skip.contains(aar)) continue;
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    ZipEntry e = z.getEntry("classes.jar");
                    if (e == null) continue;
                    // unzip reads from a file path, so the nested classes.jar is first copied out
                    // to a temp file.
                    Path tmp = Files.createTempFile("classes", ".jar");
                    try (InputStream in = z.getInputStream(e)) { Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING); }
                    n += unzip(tmp, Paths.get(a[2]), AndroidPrep::jetify);
                    Files.delete(tmp);
                }
            }
            System.out.println("[AndroidPrep] extracted " + n + " class files into " + a[2]);
            return;
        }
        // Any other argument count fails here, including a classes-only call with the wrong number
        // of arguments.
        if (a.length != 10) throw new IllegalArgumentException("expected 10 args, got " + a.length);
        Path aarList = Paths.get(a[0]), manifest = Paths.get(a[1]), appRes = Paths.get(a[2]);
        Path out = Paths.get(a[3]), classes = Paths.get(a[4]), gen = Paths.get(a[5]), jars = Paths.get(a[6]);
        Path testConfig = Paths.get(a[7]);
        String framework = a[8], aapt = a[9];

        List<Path> aars = readList(aarList);

        Path aarsDir = out.resolve("aars");
        // gen, jars and the AAR tree are wiped so that output from a dependency removed since the
        // last run does not survive. classes is only created, so its existing files stay, and
        // extracted entries with the same name overwrite them.
        deleteTree(aarsDir); deleteTree(gen); deleteTree(jars);
        Files.createDirectories(aarsDir); Files.createDirectories(classes); Files.createDirectories(gen); Files.createDirectories(jars);

        String appPkg = packageOf(manifest);
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(appRes);
        LinkedHashSet<String> extraPkgs = new LinkedHashSet<>();
        TreeSet<String> referencedR = new TreeSet<>();
        // Scans the bytes before jetify rewrites them. Only this mode uses the filter, so
        // classes-only extraction gathers no R packages.
        ClassFilter scanAndJetify = b -> { collectRRefs(b, referencedR); return jetify(b); };
        int nClasses = 0;
        for (Path aar : aars) {
            // The directory name is the file name without ".aar", so two AARs with the same file
            // name would unpack into one directory.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarsDir.resolve(name);
            // With a null filter the whole AAR is written as is, META-INF included, and its
            // returned count is 0.
            unzip(aar, dir, null);
            Path res = dir.resolve("res");
            // Only res trees holding at least one regular file are patched and passed to aapt,
            // after the app's own res and in AAR order.
            if (Files.isDirectory(res) && hasFiles(res)) { patchValues(res); resDirs.add(res); }
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            // A library declaring the app's package gets no separate R. extraPkgs is used only for
            // the note printed while R files are written.
            if (!pkg.equals(appPkg)) extraPkgs.add(pkg);
            List<Path> innerJars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) innerJars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            // libs jars are sorted so the -libN numbering is the same on every run.
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(innerJars::add); }
            for (int i = 0; i < innerJars.size(); i++) {
                Path j = innerJars.get(i);
                // Example: foo.aar with classes.jar, libs/a.jar and libs/b.jar gives foo.jar,
                // foo-lib1.jar and foo-lib2.jar. If there is no classes.jar, the first libs jar
                // takes the plain name. These copies are the original, unrewritten jars.
                Files.copy(j, jars.resolve(name + (i == 0 ? "" : "-lib" + i) + ".jar"), StandardCopyOption.REPLACE_EXISTING);
                // Every jar unpacks into the same classes dir, so a later jar overwrites a class
                // file with the same name.
                nClasses += unzip(j, classes, scanAndJetify);
            }
        }

        // every @+id/x anywhere -> <item type="id"> so that aapt v1 accepts forward @id/x references
        Path genRes = out.resolve("generated-res");
        // Wiped so that ids from deleted layouts do not linger in the generated file.
        deleteTree(genRes);
        TreeSet<String> ids = new TreeSet<>();
        // The TreeSet removes duplicates and sorts, so the generated file is the same from run to
        // run. Example: "@+id/btn_ok" in two layouts yields one item.
        Pattern idPat = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = idPat.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.createDirectories(genRes.resolve("values"));
        // Added as the last -S directory, after the app and library res.
        Files.write(genRes.resolve("values/zz_generated_ids.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
        resDirs.add(genRes);

        Path apk = out.resolve("resources.ap_");
        // -f overwrites existing output. -m creates package directories under -J.
        // --auto-add-overlay accepts resources found only in later -S directories.
        // --output-text-symbols writes the symbol list into out.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
            "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", out.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // resolveSibling means the assets directory sits next to the manifest.
        Path assets = manifest.resolveSibling("assets"); // src/main/assets, packed into the apk when present
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The command is saved before aapt runs so the failure message can point at it. Arguments
        // are joined with plain spaces, without quoting.
        Files.write(out.resolve("aapt-command.txt"), (String.join(" ", cmd) + "\n").getBytes(StandardCharsets.UTF_8));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc + "; command in " + out.resolve("aapt-command.txt"));

        // library R classes: same ids as the app R (one resource table), comments stripped
        Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
        // The lazy DOTALL pattern removes each block comment, including ones spanning several
        // lines. The second replace collapses the blank lines that remain.
        String rSrc = new String(Files.readAllBytes(appR), StandardCharsets.UTF_8)
            .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\\n\\s*\\n", "\n");
        // The app's R.java is overwritten with the stripped text.
        Files.write(appR, rSrc.getBytes(StandardCharsets.UTF_8));
        List<String> libR = new ArrayList<>();
        // referencedR is sorted, so library R files are written in package order. A package that
        // no AAR declares still gets a copy, after the note.
        for (String pkg : referencedR) {
            if (pkg.equals(appPkg)) continue;
            if (!extraPkgs.contains(pkg)) System.out.println("[AndroidPrep] note: R of non-AAR package " + pkg + " is referenced; generating it anyway");
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            // Each library R is the app R with only its package line changed, so every package
            // sees the same ids from the one resource table. Example: app "a.b" and reference
            // "androidx.core" give gen/androidx/core/R.java starting "package androidx.core;".
            Files.write(f, rSrc.replaceFirst("package " + Pattern.quote(appPkg) + ";", "package " + pkg + ";").getBytes(StandardCharsets.UTF_8));
            libR.add(pkg);
        }
        // The app package comes first, then one library package per line. With none, the file is
        // the app package followed by two newlines.
        Files.write(out.resolve("r-packages.txt"), (appPkg + "\n" + String.join("\n", libR) + "\n").getBytes(StandardCharsets.UTF_8));

        // Without source assets, an empty out/assets is created so the property below names an
        // existing directory.
        if (!Files.isDirectory(assets)) { assets = out.resolve("assets"); Files.createDirectories(assets); }
        Path cfg = testConfig.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The merged manifest and resources entries name the app's own manifest and res directory,
        // while the resource apk entry names aapt's output.
        String props = "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
            + "android_merged_resources=" + appRes.toAbsolutePath() + "\n"
            + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
            + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
            + "android_custom_package=" + appPkg + "\n";
        Files.write(cfg, props.getBytes(StandardCharsets.UTF_8));
        // resDirs.size() - 2 leaves out the app res and generated-res; libR.size() + 1 counts the
        // app package.
        System.out.println("[AndroidPrep] " + aars.size() + " AARs, " + nClasses + " library class files, "
            + (resDirs.size() - 2) + " library res dirs, " + ids.size() + " ids, R for " + (libR.size() + 1) + " packages -> " + apk);
    }

    /**
     * A missing file yields an empty list. Entries are split on the platform path separator,
     * trimmed, and blank ones dropped. Example on Unix: "a.aar:b.aar\n" gives [a.aar, b.aar].
     */
    static List<Path> readList(Path listFile) throws IOException {
        String text = Files.exists(listFile) ? new String(Files.readAllBytes(listFile), StandardCharsets.UTF_8).trim() : "";
        List<Path> r = new ArrayList<>();
        for (String s : text.split(Pattern.quote(File.pathSeparator))) if (!s.isBlank()) r.add(Paths.get(s.trim()));
        return r;
    }

    // "androidx/core/R$styleable", "Landroidx/core/R$attr;" -> androidx/core
    static final Pattern R_REF = Pattern.compile("(?:^|[^A-Za-z0-9_/$])L?([a-z][A-Za-z0-9_]*(?:/[A-Za-z0-9_]+)+)/R(?=[$;]|$)");

    /** package names of the R classes a class file refers to (CONSTANT_Utf8 like "androidx/core/R$styleable") */
    static void collectRRefs(byte[] b, Set<String> into) throws IOException {
        // Skips the magic and the minor and major versions, then reads constant_pool_count.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        in.readInt(); in.readUnsignedShort(); in.readUnsignedShort();
        int count = in.readUnsignedShort();
        // Pool indices start at 1, hence the start value. Long and double entries (5, 6) take two
        // slots, hence the extra i++. Only UTF8 entries containing "/R" are matched. R_REF needs a
        // lowercase-initial package of at least two segments, then "/R" followed by '$', ';' or
        // the end. So "androidx/core/R$styleable" gives "androidx.core", "foo/R" gives nothing,
        // and "com/x/Rect" gives nothing.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: {
                    String u = in.readUTF();
                    if (u.contains("/R")) { Matcher m = R_REF.matcher(u); while (m.find()) into.add(m.group(1).replace('/', '.')); }
                    break;
                }
                case 5: case 6: in.skipBytes(8); i++; break;
                // Integer, float, member refs, name-and-type and the dynamic entries are four
                // bytes each.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
                // Class, string, method type, module and package entries hold one two-byte index.
                case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                // Method handle: one kind byte plus a two-byte index.
                case 15: in.skipBytes(3); break;
                // An unknown tag leaves the pool layout unknown, so the exception propagates
                // through unzip and aborts main.
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
    }

    static boolean hasFiles(Path d) throws IOException {
        // Only regular files count, so a tree of empty directories is treated as empty.
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String packageOf(Path manifest) throws IOException {
        // The lazy [^>]*? stays inside the manifest start tag. DOTALL lets its attributes span
        // several lines. A manifest without a package attribute makes the build fail.
        Matcher m = Pattern.compile("<manifest[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL)
            .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** aapt v1 rejects <id name=".."/> and a format on re-declared android: attrs (both emitted by AGP's merger). */
    static void patchValues(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Matches files in any directory whose name starts with "values", such as values-v21
            // or values-de.
            files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8), o = s;
            // Example: <id name="x"/> becomes <item type="id" name="x"/>.
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // The two patterns cover both attribute orders. Example: <attr format="color"
            // name="android:textColor"/> becomes <attr name="android:textColor"/>. Any other
            // attribute between the two prevents a match.
            s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            // Writes only when a pattern changed something, so untouched files keep their
            // timestamps.
            if (!s.equals(o)) Files.write(f, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Receives one class file's bytes and returns the bytes to write in their place.
     */
    interface ClassFilter { byte[] apply(byte[] b) throws IOException; }

    /** returns number of .class entries written */
    static int unzip(Path zip, Path dest, ClassFilter classFilter) throws IOException {
        int n = 0;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // When filtering, the jar manifest and signature files are skipped, since
                // signatures would not match rewritten class bytes.
                if (classFilter != null && (name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"))) continue;
                Path t = dest.resolve(name).normalize();
                // normalize plus startsWith rejects entries such as "../x" that would resolve
                // outside dest.
                if (!t.startsWith(dest)) throw new IOException("bad zip entry " + name);
                Files.createDirectories(t.getParent());
                byte[] b = in.readAllBytes();
                // Only .class entries are filtered and counted; all other entries are written as
                // read.
                if (classFilter != null && name.endsWith(".class")) { b = classFilter.apply(b); n++; }
                Files.write(t, b);
            }
        }
        return n;
    }

    /** Rewrites class names in CONSTANT_Utf8 entries per JETIFY (like Jetifier, but only for the listed classes). */
    static byte[] jetify(byte[] b) throws IOException {
        boolean hit = false;
        // ISO-8859-1 maps each byte to one char, so contains can search the raw bytes. A class
        // with no listed name is returned as the same array.
        String hay = new String(b, StandardCharsets.ISO_8859_1);
        for (String[] m : JETIFY) if (hay.contains(m[0])) { hit = true; break; }
        if (!hit) return b;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        // 256 bytes of headroom for longer names; the stream grows anyway if needed.
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        // The header and pool count are copied unchanged. Entries keep their positions, so every
        // index used later in the class stays valid.
        out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort(); out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte(); out.writeByte(tag);
            switch (tag) {
                // writeUTF writes a fresh length, so a rename may change an entry's size.
                case 1: out.writeUTF(rename(in.readUTF())); break;
                case 3: case 4: out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it only by index, so it is copied verbatim.
        in.transferTo(out);
        out.flush();
        return bo.toByteArray();
    }

    static String rename(String s) {
        for (String[] m : JETIFY) {
            int from = 0, i;
            // A match is replaced only when followed by the end, ';', '$' or '<'. So
            // "android/support/v4/view/ViewPager$OnPageChangeListener" is renamed, but
            // "...ViewPagerAdapter" is not. Setting from past the inserted text prevents
            // rescanning it.
            while ((i = s.indexOf(m[0], from)) >= 0) {
                int end = i + m[0].length();
                boolean boundary = end == s.length() || ";$<".indexOf(s.charAt(end)) >= 0;
                if (boundary) { s = s.substring(0, i) + m[1] + s.substring(end); from = i + m[1].length(); }
                else from = end;
            }
        }
        return s;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each directory is empty
            // when it is deleted. A missing path is a no-op.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
