/*
 * Builds the app's packaged resources with Debian's aapt (run as `java AaptBuild.java`, from android-res/pom.xml).
 *
 *   java AaptBuild.java <aar-dir> <manifest> <res-dir> <assets-dir> <framework-res.apk> <work-dir> <r-source-dir> <test-config>
 *
 * 1. Copies the res/ folder of every unpacked AAR in <aar-dir> to <work-dir>/libres/<name>, leaving out or rewriting
 *    what this aapt (Android 10, API 29) rejects: folders qualified -v30 and up; <macro> (its uses are inlined, as
 *    aapt2 does); framework attributes newer than API 29 (android:lStar and any other android: attribute that
 *    framework-res.apk lacks); a format given to a framework attribute or an attribute declared twice in one
 *    declare-styleable; the short forms <id name="x"/> and <dimen>30%</dimen>; @id/x named before its @+id/x.
 * 2. Runs `aapt package` on the app's res/ (first, so it wins) plus those folders (--auto-add-overlay), writing
 *    <work-dir>/resources.apk and the symbol list <work-dir>/gen/R.txt (-J and --output-text-symbols; the R.java of
 *    the app's package that -J also writes is left unused: the committed R classes stay the ones the code reads).
 * 3. Swaps the types 0x7f01 and 0x7f04 back. aapt insists that attr is the first type (0x7f01), so public.xml pins
 *    anim at 0x7f04 and attr at 0x7f01, while the committed R classes have anim at 0x7f01 and attr at 0x7f04. The swap
 *    is made in resources.arsc (type ids, type names, every reference), in every compiled XML file of the apk, and
 *    in the ids that the library R classes get.
 * 4. Writes an R class for every library package whose AAR has an R.txt, with the fields of that R.txt and the ids
 *    of the app's table, as Android's own build does, into <r-source-dir>. (aapt's --extra-packages would instead copy
 *    the whole table into each package, 3 MB of source apiece, and miss the fields of what step 1 left out, such as
 *    androidx.core's R.styleable.ColorStateListItem_android_lStar that every colour state list inflation reads.)
 * 5. Writes <test-config> (com/android/tools/test_config.properties), through which Robolectric reads the packaged
 *    resources in its binary mode.
 *
 * Pins in public.xml of resources that no res/ holds yet make aapt fail. They then get empty stand-ins (in
 * <work-dir>/placeholders), with a warning and a list in <work-dir>/undefined-pins.txt, and aapt runs again: the
 * resources can come in step by step, and each pinned id still names its own resource.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AaptBuild {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final Pattern QUALIFIED_V30_UP = Pattern.compile(".*-v([3-9][0-9]|[1-9][0-9]{2,})");

    public static void main(String[] args) throws Exception {
        if (args.length != 8) {
            System.err.println("usage: java AaptBuild.java <aar-dir> <manifest> <res-dir> <assets-dir> <framework-res.apk>"
                    + " <work-dir> <r-source-dir> <test-config>");
            System.exit(2);
        }
        Path aarDir = Paths.get(args[0]), manifest = Paths.get(args[1]), resDir = Paths.get(args[2]);
        Path assetsDir = Paths.get(args[3]), framework = Paths.get(args[4]);
        Path work = Paths.get(args[5]).toAbsolutePath(), rOut = Paths.get(args[6]), testConfig = Paths.get(args[7]);
        String appPackage = manifestPackage(manifest);
        deleteTree(work);
        deleteTree(rOut);
        Files.createDirectories(work.resolve("gen"));
        Files.createDirectories(rOut);

        // 1. the library res/ folders, filtered
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(a -> Files.isRegularFile(a.resolve("AndroidManifest.xml"))).sorted().collect(Collectors.toList());
        }
        Filter filter = new Filter(Arsc.attrNames(framework));
        for (Path aar : aars) filter.readMacros(aar.resolve("res"));
        List<Path> libRes = new ArrayList<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res) || isEmpty(res)) continue;
            Path out = work.resolve("libres").resolve(aar.getFileName());
            filter.copy(res, out);
            libRes.add(out);
        }
        System.out.println("[aapt] " + libRes.size() + " library res folders; " + filter.summary());

        // 2. aapt package
        Path apk = work.resolve("resources.apk"), gen = work.resolve("gen");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-S", resDir.toString()));
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assetsDir)) { cmd.add("-A"); cmd.add(assetsDir.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", gen.toString(), "-F", apk.toString()));
        List<String> undefined = aapt(cmd, work);
        if (!undefined.isEmpty()) {
            // Pins of resources that no res/ holds yet: stand-ins keep their ids, so that no other resource takes them.
            Path placeholders = work.resolve("placeholders");
            writePlaceholders(undefined, placeholders);
            Files.write(work.resolve("undefined-pins.txt"), undefined);
            System.out.println("[aapt] WARNING: " + undefined.size() + " ids pinned in public.xml have no resource yet"
                    + " (list in " + work.resolve("undefined-pins.txt") + "); each gets an empty stand-in");
            cmd.addAll(cmd.indexOf(resDir.toString()) + 1, List.of("-S", placeholders.toString()));
            if (!aapt(cmd, work).isEmpty()) throw new IllegalStateException("aapt failed");
        }

        // 3. the type ids back to those of the committed R classes: anim 0x7f01, attr 0x7f04
        int[] counts = swapApk(apk);
        System.out.println("[aapt] type ids " + typeMapText() + " in resources.arsc (" + counts[0] + " references) and in "
                + counts[1] + " compiled XML files (" + counts[2] + " references)");

        // 4. the library R classes
        LibraryR r = new LibraryR(gen.resolve("R.txt"));
        for (Path aar : aars) {
            Path rTxt = aar.resolve("R.txt");
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0 && !pkg.equals(appPackage)) r.add(pkg, rTxt);
        }
        r.write(rOut);
        System.out.println("[aapt] " + r.summary(work) + ", in " + rOut);

        // 5. Robolectric's test config (binary resources: the apk; the manifest as text; the assets)
        Path assets = assetsDir.toAbsolutePath();
        if (!Files.isDirectory(assets)) Files.createDirectories(assets = work.resolve("assets"));
        Files.createDirectories(testConfig.toAbsolutePath().getParent());
        Files.write(testConfig, List.of(
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_merged_manifest=" + manifest.toAbsolutePath(),
                "android_merged_assets=" + assets,
                "android_custom_package=" + appPackage));
    }

    /** Runs aapt. Returns the "type/name" of each pin that aapt found undefined, if those were its only errors. */
    static List<String> aapt(List<String> cmd, Path work) throws Exception {
        Files.write(work.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc == 0) {
            System.out.print(output);
            return List.of();
        }
        Pattern undefinedPin = Pattern.compile(".*public\\.xml:(\\d+): error: Public symbol (\\S+) declared here is not defined\\.");
        List<String> undefined = new ArrayList<>();
        boolean otherErrors = false;
        for (String line : output.split("\n")) {
            Matcher m = undefinedPin.matcher(line);
            if (m.matches()) undefined.add(m.group(2));
            else if (line.contains("error")) otherErrors = true;
        }
        if (otherErrors || undefined.isEmpty()) {
            System.out.print(output);
            throw new IllegalStateException("aapt failed (command in " + work.resolve("aapt-command.txt") + ")");
        }
        return undefined;
    }

    /** An empty resource for each "type/name": transparent drawables, empty strings, files with an empty root. */
    static void writePlaceholders(List<String> pins, Path res) throws IOException {
        String ns = " xmlns:android=\"" + ANDROID_NS + "\"";
        StringBuilder values = new StringBuilder("<resources>\n");
        for (String pin : pins) {
            String type = pin.substring(0, pin.indexOf('/')), name = pin.substring(pin.indexOf('/') + 1);
            String file = null;
            switch (type) {
                case "drawable": case "mipmap": case "color":
                    values.append("<item type=\"").append(type).append("\" name=\"").append(name).append("\">#00000000</item>\n");
                    break;
                case "string": values.append("<string name=\"").append(name).append("\"></string>\n"); break;
                case "dimen": values.append("<dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                case "id": values.append("<item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                case "style": values.append("<style name=\"").append(name).append("\" parent=\"\"/>\n"); break;
                case "array": values.append("<array name=\"").append(name).append("\"/>\n"); break;
                case "attr": values.append("<attr name=\"").append(name).append("\" format=\"string\"/>\n"); break;
                case "layout": file = "<FrameLayout" + ns + " android:layout_width=\"match_parent\" android:layout_height=\"wrap_content\"/>"; break;
                case "menu": file = "<menu" + ns + "/>"; break;
                case "anim": case "animator": file = "<set" + ns + "/>"; break;
                case "xml": file = "<PreferenceScreen" + ns + "/>"; break;
                case "raw": file = ""; break;
                default: throw new IllegalStateException("no stand-in for " + pin);
            }
            if (file != null) {
                Path f = res.resolve(type).resolve(type.equals("raw") ? name : name + ".xml");
                Files.createDirectories(f.getParent());
                Files.write(f, file.getBytes(StandardCharsets.UTF_8));
            }
        }
        Files.createDirectories(res.resolve("values"));
        Files.write(res.resolve("values/placeholders.xml"), values.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- type ids -----------------------------------------------------------------------------------------------

    /** The type ids that the committed R classes give these two types; aapt needs attr first, at 0x7f01. */
    static final String[][] TARGET_TYPES = {{"anim", "1"}, {"attr", "4"}};

    /** Old type id -> new type id in package 0x7f; set from resources.arsc by Arsc.swap(). */
    static int[] typeMap;

    /** Moves each type of TARGET_TYPES to its id, and the type that held that id to the moved type's old id. */
    static int[] typeMapFor(List<String> typeNames) {
        int[] at = new int[typeNames.size() + 1]; // at[newId] = oldId
        for (int id = 1; id < at.length; id++) at[id] = id;
        for (String[] target : TARGET_TYPES) {
            int to = Integer.parseInt(target[1]), from = -1;
            for (int id = 1; id < at.length; id++) if (typeNames.get(at[id] - 1).equals(target[0])) from = id;
            if (from < 0) continue;
            int displaced = at[to];
            at[to] = at[from];
            at[from] = displaced;
        }
        int[] map = new int[256];
        for (int i = 0; i < map.length; i++) map[i] = i;
        for (int id = 1; id < at.length; id++) map[at[id]] = id;
        return map;
    }

    static String typeMapText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < typeMap.length; i++) {
            if (typeMap[i] != i) sb.append(sb.length() == 0 ? "" : ", ").append(String.format("0x7f%02x->0x7f%02x", i, typeMap[i]));
        }
        return sb.length() == 0 ? "unchanged" : sb.toString();
    }

    static int mapId(int id) {
        if ((id >>> 24) != 0x7f) return id;
        return (id & 0xff00ffff) | (typeMap[(id >>> 16) & 0xff] << 16);
    }

    /** Res_value data types that hold a resource id: reference, attribute, and their dynamic forms. */
    static boolean holdsId(int dataType) {
        return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08;
    }

    /** The R classes of the library packages: the fields of each library's R.txt, with the ids of the app's table. */
    static class LibraryR {
        final Map<String, Integer> table = new HashMap<>(); // "type name" -> id, type ids mapped
        final Map<String, Set<String>> lines = new TreeMap<>();    // package -> R.txt lines
        final Set<String> missing = new TreeSet<>();

        LibraryR(Path symbols) throws IOException {
            for (String line : Files.readAllLines(symbols)) {
                String[] f = line.split(" ");
                if (f[0].equals("int") && !f[1].equals("styleable")) table.put(f[1] + " " + f[2], mapId(Integer.decode(f[3])));
            }
        }

        void add(String pkg, Path rTxt) throws IOException {
            lines.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(Files.readAllLines(rTxt));
        }

        String summary(Path work) throws IOException {
            if (missing.isEmpty()) return lines.size() + " library R classes";
            Files.write(work.resolve("library-r-missing.txt"), missing);
            return lines.size() + " library R classes; " + missing.size() + " of their fields name resources that the"
                    + " table lacks (left out above, or gone from the library), and hold 0 (list in library-r-missing.txt)";
        }

        int id(String type, String name) {
            Integer id = table.get(type + " " + name);
            if (id == null) { missing.add(type + "/" + name); return 0; }
            return id;
        }

        void write(Path rOut) throws IOException {
            for (var e : lines.entrySet()) {
                TreeMap<String, List<String>> byType = new TreeMap<>();
                List<String> lineList = new ArrayList<>(e.getValue());
                for (int i = 0; i < lineList.size(); i++) {
                    String[] f = lineList.get(i).split(" ", 4);
                    if (f.length < 4) continue;
                    List<String> fields = byType.computeIfAbsent(f[1], k -> new ArrayList<>());
                    if (f[0].equals("int[]")) {
                        fields.addAll(styleable(f[2], f[3], lineList, i + 1));
                    } else if (!f[1].equals("styleable")) {
                        fields.add(String.format("public static int %s = 0x%08x;", f[2], id(f[1], f[2])));
                    }
                }
                StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\n"
                        + "/** Made by build-tools/AaptBuild.java from the library's R.txt, with the app's resource ids. */\n"
                        + "public final class R {\n    private R() {\n    }\n");
                for (var type : byType.entrySet()) {
                    java.append("\n    public static final class ").append(type.getKey()).append(" {\n        private ")
                            .append(type.getKey()).append("() {\n        }\n\n");
                    for (String field : new LinkedHashSet<>(type.getValue())) java.append("        ").append(field).append("\n");
                    java.append("    }\n");
                }
                java.append("}\n");
                Path file = rOut.resolve(e.getKey().replace('.', '/')).resolve("R.java");
                Files.createDirectories(file.getParent());
                Files.write(file, java.toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * A styleable: its array and index fields. The index lines follow the array line in R.txt. The attributes are
         * sorted by id, as obtainStyledAttributes wants them: framework ones keep the id of R.txt, the app's own get
         * the table's.
         */
        List<String> styleable(String name, String values, List<String> lineList, int from) {
            String[] given = values.replaceAll("[{} ]", "").split(",");
            List<long[]> attrs = new ArrayList<>(); // {id, index in R.txt}
            List<String> childNames = new ArrayList<>();
            for (int i = from; i < lineList.size(); i++) {
                String[] f = lineList.get(i).split(" ");
                if (!(f.length == 4 && f[0].equals("int") && f[1].equals("styleable") && f[2].startsWith(name + "_"))) break;
                String child = f[2].substring(name.length() + 1);
                int index = Integer.parseInt(f[3]);
                long id = child.startsWith("android_") ? Long.decode(given[index]) : id("attr", child) & 0xffffffffL;
                attrs.add(new long[] {id, childNames.size()});
                childNames.add(f[2]);
            }
            attrs.sort(Comparator.comparingLong(a -> a[0]));
            List<String> fields = new ArrayList<>();
            StringBuilder array = new StringBuilder("public static int[] " + name + " = {");
            for (int i = 0; i < attrs.size(); i++) {
                array.append(i == 0 ? " " : ", ").append(String.format("0x%08x", attrs.get(i)[0]));
                fields.add("public static int " + childNames.get((int) attrs.get(i)[1]) + " = " + i + ";");
            }
            fields.add(0, array.append(attrs.isEmpty() ? "};" : " };").toString());
            return fields;
        }
    }

    /** Rewrites the apk with resources.arsc and every compiled XML file mapped; returns the counts. */
    static int[] swapApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        int[] counts = new int[3];
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            List<ZipEntry> entries = new ArrayList<>(); in.stream().forEach(entries::add);
            entries.sort(Comparator.comparing(e -> !e.getName().equals("resources.arsc"))); // the table sets typeMap
            for (ZipEntry e : entries) {
                byte[] data;
                try (InputStream is = in.getInputStream(e)) { data = is.readAllBytes(); }
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    counts[0] = Arsc.swap(b);
                } else if (data.length >= 8 && b.getShort(0) == 0x0003 && b.getShort(2) == 8) {
                    counts[2] += Xml.swap(b);
                    counts[1]++;
                }
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        if (typeMap == null) throw new IllegalStateException("aapt wrote no resources.arsc into " + apk);
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        return counts;
    }

    // ---- resources.arsc -----------------------------------------------------------------------------------------

    /** Chunk walking of resources.arsc (ResTable): little endian, each chunk is type(2) headerSize(2) size(4). */
    static class Arsc {
        static final int RES_STRING_POOL = 0x0001, RES_TABLE = 0x0002, RES_TABLE_PACKAGE = 0x0200,
                RES_TABLE_TYPE = 0x0201, RES_TABLE_TYPE_SPEC = 0x0202;

        /** Swaps the types 0x7f01 and 0x7f04 in place: type names, type chunks (reordered by id), references. */
        static int swap(ByteBuffer b) {
            if (b.getShort(0) != RES_TABLE) throw new IllegalStateException("not a resource table");
            int count = 0;
            for (int pos = b.getShort(2); pos < b.limit(); pos += b.getInt(pos + 4)) {
                if (b.getShort(pos) == RES_TABLE_PACKAGE && b.getInt(pos + 8) == 0x7f) count += swapPackage(b, pos);
            }
            return count;
        }

        static int swapPackage(ByteBuffer b, int pkg) {
            int headerSize = b.getShort(pkg + 2) & 0xffff, size = b.getInt(pkg + 4);
            int typeStrings = b.getInt(pkg + 8 + 4 + 256);
            // type names: the type with id N is string N-1 of the type string pool; its offsets follow the mapping
            int pool = pkg + typeStrings;
            int stringsCount = b.getInt(pool + 8);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < stringsCount; i++) names.add(poolString(b, pool, i));
            typeMap = typeMapFor(names);
            int offsets = pool + (b.getShort(pool + 2) & 0xffff);
            int[] old = new int[stringsCount];
            for (int i = 0; i < stringsCount; i++) old[i] = b.getInt(offsets + 4 * i);
            for (int i = 0; i < stringsCount; i++) b.putInt(offsets + 4 * (typeMap[i + 1] - 1), old[i]);
            b.putInt(pool + 16, b.getInt(pool + 16) & ~1); // no longer sorted, if it was
            for (String[] target : TARGET_TYPES) {
                String name = poolString(b, pool, Integer.parseInt(target[1]) - 1);
                if (!name.equals(target[0])) throw new IllegalStateException("type " + target[1] + " is " + name + ", not " + target[0]);
            }

            // the type spec and type chunks: swap their ids, gather them per type, and lay them out by id again
            int count = 0;
            TreeMap<Integer, ByteArrayOutputStream> byType = new TreeMap<>();
            int firstTypeChunk = -1;
            for (int pos = pkg + headerSize; pos < pkg + size; pos += b.getInt(pos + 4)) {
                int type = b.getShort(pos);
                if (type != RES_TABLE_TYPE && type != RES_TABLE_TYPE_SPEC) {
                    if (firstTypeChunk >= 0) throw new IllegalStateException("chunk 0x" + Integer.toHexString(type) + " among the types");
                    continue;
                }
                if (firstTypeChunk < 0) firstTypeChunk = pos;
                int id = typeMap[b.get(pos + 8) & 0xff];
                b.put(pos + 8, (byte) id);
                if (type == RES_TABLE_TYPE) count += swapEntries(b, pos);
                int chunkSize = b.getInt(pos + 4);
                byType.computeIfAbsent(id, k -> new ByteArrayOutputStream())
                        .write(b.array(), b.arrayOffset() + pos, chunkSize);
            }
            if (firstTypeChunk >= 0) {
                int at = firstTypeChunk;
                for (ByteArrayOutputStream chunks : byType.values()) {
                    byte[] bytes = chunks.toByteArray();
                    System.arraycopy(bytes, 0, b.array(), b.arrayOffset() + at, bytes.length);
                    at += bytes.length;
                }
                if (at != pkg + size) throw new IllegalStateException("type chunks do not fill the package");
            }
            return count;
        }

        /** Swaps every id in the entries of one ResTable_type chunk: values, bag parents, bag keys and bag values. */
        static int swapEntries(ByteBuffer b, int chunk) {
            int headerSize = b.getShort(chunk + 2) & 0xffff;
            int flags = b.get(chunk + 9) & 0xff;
            if ((flags & 0x01) != 0) throw new IllegalStateException("sparse type chunks are not handled");
            int entryCount = b.getInt(chunk + 12), entriesStart = b.getInt(chunk + 16);
            int count = 0;
            for (int i = 0; i < entryCount; i++) {
                int offset = b.getInt(chunk + headerSize + 4 * i);
                if (offset == -1) continue;
                int entry = chunk + entriesStart + offset;
                int entrySize = b.getShort(entry) & 0xffff, entryFlags = b.getShort(entry + 2) & 0xffff;
                if ((entryFlags & 0x0001) == 0) { // simple: Res_value follows
                    count += swapValue(b, entry + entrySize);
                } else { // bag: parent(4) count(4), then count * (name(4) Res_value(8))
                    count += swapIdAt(b, entry + 8);
                    int n = b.getInt(entry + 12);
                    for (int j = 0, map = entry + entrySize; j < n; j++, map += 12) {
                        count += swapIdAt(b, map);
                        count += swapValue(b, map + 4);
                    }
                }
            }
            return count;
        }

        /** A Res_value: size(2) res0(1) dataType(1) data(4). */
        static int swapValue(ByteBuffer b, int value) {
            return holdsId(b.get(value + 3) & 0xff) ? swapIdAt(b, value + 4) : 0;
        }

        static int swapIdAt(ByteBuffer b, int at) {
            int id = b.getInt(at), swapped = mapId(id);
            if (id == swapped) return 0;
            b.putInt(at, swapped);
            return 1;
        }

        /** String i of a ResStringPool (UTF-8 or UTF-16). */
        static String poolString(ByteBuffer b, int pool, int i) {
            int headerSize = b.getShort(pool + 2) & 0xffff;
            boolean utf8 = (b.getInt(pool + 16) & (1 << 8)) != 0;
            int at = pool + b.getInt(pool + 20) + b.getInt(pool + headerSize + 4 * i);
            if (utf8) {
                at += (b.get(at) & 0x80) != 0 ? 2 : 1; // length in chars
                int len = b.get(at) & 0xff;
                if ((len & 0x80) != 0) { len = ((len & 0x7f) << 8) | (b.get(at + 1) & 0xff); at += 2; } else at += 1;
                return new String(b.array(), b.arrayOffset() + at, len, StandardCharsets.UTF_8);
            }
            int len = b.getShort(at) & 0xffff;
            if ((len & 0x8000) != 0) { len = ((len & 0x7fff) << 16) | (b.getShort(at + 2) & 0xffff); at += 4; } else at += 2;
            return new String(b.array(), b.arrayOffset() + at, len * 2, StandardCharsets.UTF_16LE);
        }

        /** The names of the attributes that the framework (package 0x01 of framework-res.apk) defines. */
        static Set<String> attrNames(Path frameworkApk) throws IOException {
            ByteBuffer b;
            try (ZipFile zip = new ZipFile(frameworkApk.toFile());
                 InputStream is = zip.getInputStream(zip.getEntry("resources.arsc"))) {
                b = ByteBuffer.wrap(is.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            }
            Set<String> names = new HashSet<>();
            for (int pkg = b.getShort(2); pkg < b.limit(); pkg += b.getInt(pkg + 4)) {
                if (b.getShort(pkg) != RES_TABLE_PACKAGE) continue;
                int typePool = pkg + b.getInt(pkg + 268), keyPool = pkg + b.getInt(pkg + 276);
                int attrType = -1;
                for (int i = 0; i < b.getInt(typePool + 8); i++) {
                    if (poolString(b, typePool, i).equals("attr")) attrType = i + 1;
                }
                int end = pkg + b.getInt(pkg + 4);
                for (int pos = pkg + (b.getShort(pkg + 2) & 0xffff); pos < end; pos += b.getInt(pos + 4)) {
                    if (b.getShort(pos) != RES_TABLE_TYPE || (b.get(pos + 8) & 0xff) != attrType) continue;
                    int headerSize = b.getShort(pos + 2) & 0xffff, entriesStart = b.getInt(pos + 16);
                    for (int i = 0; i < b.getInt(pos + 12); i++) {
                        int offset = b.getInt(pos + headerSize + 4 * i);
                        if (offset != -1) names.add(poolString(b, keyPool, b.getInt(pos + entriesStart + offset + 4)));
                    }
                }
            }
            if (names.size() < 1000) throw new IllegalStateException("read only " + names.size() + " framework attributes");
            return names;
        }
    }

    // ---- compiled XML -------------------------------------------------------------------------------------------

    /** Chunk walking of a compiled XML file (ResXMLTree). */
    static class Xml {
        static final int RES_XML_RESOURCE_MAP = 0x0180, RES_XML_START_ELEMENT = 0x0102, RES_XML_CDATA = 0x0104;

        /** Swaps the resource map (the attribute names' ids) and every attribute and CDATA value that is an id. */
        static int swap(ByteBuffer b) {
            int count = 0;
            for (int pos = 8; pos < b.limit(); pos += b.getInt(pos + 4)) {
                int type = b.getShort(pos) & 0xffff, headerSize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
                if (type == RES_XML_RESOURCE_MAP) {
                    for (int at = pos + headerSize; at < pos + size; at += 4) count += Arsc.swapIdAt(b, at);
                } else if (type == RES_XML_START_ELEMENT) {
                    int ext = pos + headerSize; // ns(4) name(4) attributeStart(2) attributeSize(2) attributeCount(2) ...
                    int start = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                    int n = b.getShort(ext + 12) & 0xffff;
                    for (int i = 0, attr = ext + start; i < n; i++, attr += attrSize) {
                        count += Arsc.swapValue(b, attr + 12); // ns(4) name(4) rawValue(4) typedValue(8)
                    }
                } else if (type == RES_XML_CDATA) {
                    count += Arsc.swapValue(b, pos + headerSize + 4); // data(4) typedValue(8)
                }
            }
            return count;
        }
    }

    // ---- the library res/ filter --------------------------------------------------------------------------------

    static class Filter {
        static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        static final Pattern ID_REF = Pattern.compile("=\"@id/");

        final Set<String> frameworkAttrs;
        final Map<String, String> macros = new HashMap<>();
        int skippedDirs, fractions, macroDefs, macroRefs, ids, idRefs, newerAttrs, redefinedAttrs, duplicateAttrs;

        Filter(Set<String> frameworkAttrs) { this.frameworkAttrs = frameworkAttrs; }

        String summary() {
            return "left out " + skippedDirs + " -v30+ folders, " + macroDefs + " <macro> (" + macroRefs + " uses inlined), "
                    + newerAttrs + " framework attributes newer than API 29, " + duplicateAttrs
                    + " twice-declared styleable attributes, " + redefinedAttrs + " formats of framework attributes; "
                    + ids + " <id> made <item type=\"id\">, " + fractions + " fraction <dimen> made <item>, " + idRefs + " files with @id/ made @+id/";
        }

        /** Reads the <macro> definitions of a res/ folder, so that @macro/ uses can be inlined (as aapt2 does). */
        void readMacros(Path res) throws Exception {
            Path values = res.resolve("values");
            if (!Files.isDirectory(values)) return;
            try (Stream<Path> files = Files.list(values)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    if (!new String(Files.readAllBytes(f), StandardCharsets.UTF_8).contains("<macro")) continue;
                    Document doc = parse(Files.readAllBytes(f));
                    for (Element e : children(doc.getDocumentElement())) {
                        if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
                    }
                }
            }
        }

        void copy(Path res, Path out) throws Exception {
            try (Stream<Path> dirs = Files.list(res)) {
                for (Path dir : dirs.sorted().collect(Collectors.toList())) {
                    String name = dir.getFileName().toString();
                    if (!Files.isDirectory(dir)) continue;
                    if (QUALIFIED_V30_UP.matcher(name).matches()) { skippedDirs++; continue; }
                    Files.createDirectories(out.resolve(name));
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : files.collect(Collectors.toList())) {
                            Path target = out.resolve(name).resolve(f.getFileName());
                            byte[] data = Files.readAllBytes(f);
                            if (f.toString().endsWith(".xml")) {
                                byte[] filtered = filterXml(data, name.equals("values") || name.startsWith("values-"));
                                if (filtered != null) data = filtered;
                            }
                            Files.write(target, data);
                        }
                    }
                }
            }
        }

        /** The filtered file, or null if it needs no change. */
        byte[] filterXml(byte[] data, boolean values) throws Exception {
            String text = new String(data, StandardCharsets.UTF_8), original = text;
            text = inlineMacros(text);
            if (!values && ID_REF.matcher(text).find()) {
                // this aapt wants a layout's id made (@+id/) where it is first named, even ahead of its view
                text = ID_REF.matcher(text).replaceAll("=\"@+id/");
                idRefs++;
            }
            boolean mayNeedDom = values
                    ? text.contains("<macro") || text.contains("<id ") || text.contains("%</dimen>") || text.contains("android:")
                    : text.contains("android:");
            if (!mayNeedDom) return text.equals(original) ? null : text.getBytes(StandardCharsets.UTF_8);
            Document doc = parse(text.getBytes(StandardCharsets.UTF_8));
            boolean changed = values && filterValues(doc.getDocumentElement());
            changed |= dropNewerAttributes(doc.getDocumentElement());
            if (!changed) return text.equals(original) ? null : text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            var t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        }

        /** @macro/name becomes the macro's text (macros may name macros). */
        String inlineMacros(String text) {
            for (int depth = 0; text.contains("@macro/"); depth++) {
                if (depth > 10) throw new IllegalStateException("macros nest too deep");
                Matcher m = MACRO_REF.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String value = macros.get(m.group(1));
                    if (value == null) throw new IllegalStateException("unknown macro " + m.group());
                    m.appendReplacement(sb, Matcher.quoteReplacement(escapeXml(value)));
                    macroRefs++;
                }
                m.appendTail(sb);
                text = sb.toString();
            }
            return text;
        }

        /** <macro>, <id>, android: attributes newer than API 29 and twice-declared attributes in a values file. */
        boolean filterValues(Element resources) {
            boolean changed = false;
            for (Element e : children(resources)) {
                String name = e.getAttribute("name");
                switch (e.getTagName()) {
                    case "macro":
                        resources.removeChild(e); macroDefs++; changed = true;
                        break;
                    case "id": {
                        Element item = resources.getOwnerDocument().createElement("item");
                        item.setAttribute("type", "id");
                        item.setAttribute("name", name);
                        resources.replaceChild(item, e); ids++; changed = true;
                        break;
                    }
                    case "dimen":
                        if (e.getTextContent().trim().endsWith("%")) { // a fraction: this aapt takes it only as an <item>
                            Element item = resources.getOwnerDocument().createElement("item");
                            item.setAttribute("type", "dimen");
                            item.setAttribute("name", name);
                            item.setAttribute("format", "fraction");
                            item.setTextContent(e.getTextContent().trim());
                            resources.replaceChild(item, e); fractions++; changed = true;
                        }
                        break;
                    case "attr":
                        if (isNewerFrameworkName(name)) { resources.removeChild(e); newerAttrs++; changed = true; }
                        break;
                    case "declare-styleable": {
                        Set<String> seen = new HashSet<>();
                        for (Element attr : children(e)) {
                            if (!attr.getTagName().equals("attr")) continue;
                            String attrName = attr.getAttribute("name");
                            if (isNewerFrameworkName(attrName)) {
                                e.removeChild(attr); newerAttrs++; changed = true;
                            } else if (!seen.add(attrName)) {
                                e.removeChild(attr); duplicateAttrs++; changed = true;
                            } else if (attrName.startsWith("android:") && (attr.hasAttribute("format") || attr.hasChildNodes())) {
                                // a framework attribute is only named here: with a format, aapt defines it again
                                attr.removeAttribute("format");
                                while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
                                redefinedAttrs++; changed = true;
                            }
                        }
                        break;
                    }
                    case "style":
                        for (Element item : children(e)) {
                            if (isNewerFrameworkName(item.getAttribute("name"))) {
                                e.removeChild(item); newerAttrs++; changed = true;
                            }
                        }
                        break;
                    default:
                }
            }
            return changed;
        }

        boolean isNewerFrameworkName(String name) {
            return name.startsWith("android:") && !frameworkAttrs.contains(name.substring("android:".length()));
        }

        /** android:X attributes on elements (layouts, drawables, colours) that the API 29 framework lacks. */
        boolean dropNewerAttributes(Element e) {
            boolean changed = false;
            NamedNodeMap attrs = e.getAttributes();
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
                    e.removeAttributeNode(a); newerAttrs++; changed = true;
                }
            }
            for (Element c : children(e)) changed |= dropNewerAttributes(c);
            return changed;
        }

        static Document parse(byte[] data) throws Exception {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        }

        static String escapeXml(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        static List<Element> children(Element e) {
            List<Element> list = new ArrayList<>();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) list.add((Element) n);
            }
            return list;
        }
    }

    // ---- small helpers ------------------------------------------------------------------------------------------

    static String manifestPackage(Path manifest) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile());
        String p = doc.getDocumentElement().getAttribute("package");
        if (p.isEmpty()) throw new IllegalStateException("no package in " + manifest);
        return p;
    }

    static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.findAny().isEmpty(); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
