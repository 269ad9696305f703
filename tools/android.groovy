// Run by gmavenplus in generate-sources (see pom.xml). Maven has no Android support, so this does the
// part of an Android build that the tests need:
//  - unpacks every resolved AAR and puts its classes.jar (and the jars under its libs/) on the class paths;
//  - runs Debian's aapt over the app's res/ and the AARs' res/, which gives the app's R, resources.ap_
//    and R.txt; every library package gets its own R from its R.txt with the app's final ids;
//  - writes the test config from which Robolectric takes the manifest and resources.ap_.
import java.util.regex.Matcher
import java.util.zip.ZipFile
import javax.tools.ToolProvider
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager

def base = project.basedir
def target = new File(project.build.directory)
def android = new File(target, "android")
def aarDir = new File(target, "aar")
def gen = new File(target, "generated-sources/r")
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler("jar")

// aapt v1 (Android 10) reads neither newer value forms nor forward id references; rewrite them.
def fixRes = { File from, File to ->
    from.eachFileRecurse { File f ->
        if (f.isDirectory()) return
        File out = new File(to, from.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (!f.name.endsWith(".xml")) { out.bytes = f.bytes; return }
        String text = f.getText("UTF-8")
        String dir = f.parentFile.name
        if (dir.startsWith("values")) {
            text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            text = text.replaceAll(/<attr\b[^>]*>/) { String tag ->
                tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, "") : tag
            }
        } else if (dir.startsWith("layout")) {
            text = text.replace('"@id/', '"@+id/')
        }
        out.setText(text, "UTF-8")
    }
}

def unzip = { File zip, File to ->
    def zf = new ZipFile(zip)
    zf.entries().each { e ->
        File out = new File(to, e.name)
        if (e.isDirectory()) { out.mkdirs(); return }
        out.parentFile.mkdirs()
        out.withOutputStream { os -> os << zf.getInputStream(e) }
    }
    zf.close()
}

// 1. AARs: classes on the class path, res rewritten for aapt.
def libraries = []      // [package, R.txt, res dir]
def extra = []
project.artifacts.each { a ->
    if (a.type != "aar") return
    File dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    File done = new File(dir, ".done")
    if (!done.exists()) {
        dir.deleteDir()
        unzip(a.file, new File(dir, "aar"))
        File res = new File(dir, "aar/res")
        if (res.isDirectory()) fixRes(res, new File(dir, "res"))
        done.text = a.file.path
    }
    File classes = new File(dir, "aar/classes.jar")
    if (!classes.exists()) {
        classes.parentFile.mkdirs()
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, "aar/libs").listFiles()?.findAll { it.name.endsWith(".jar") }?.each { File jar ->
        def lib = new DefaultArtifact(a.groupId, a.artifactId + "-" + jar.name.replace(".jar", ""), a.baseVersion,
                a.scope, "jar", null, jarHandler)
        lib.file = jar
        extra << lib
    }
    File manifest = new File(dir, "aar/AndroidManifest.xml")
    File rtxt = new File(dir, "aar/R.txt")
    def pkg = (manifest.getText("UTF-8") =~ /package="([^"]+)"/)
    if (pkg.find() && rtxt.exists() && rtxt.length() > 0) {
        libraries << [pkg.group(1), rtxt, new File(dir, "res")]
    }
}
if (extra) {
    def all = new LinkedHashSet(project.resolvedArtifacts ?: project.artifacts)
    all.addAll(extra)
    project.resolvedArtifacts = all
}

// 2. The app's res and manifest, then aapt.
File appRes = new File(android, "res")
appRes.deleteDir()
appRes.mkdirs()
File srcRes = new File(base, "src/main/res")
if (srcRes.isDirectory()) fixRes(srcRes, appRes)
String manifestText = new File(base, "src/main/AndroidManifest.xml").getText("UTF-8")
if (!manifestText.contains("<uses-sdk")) {
    manifestText = manifestText.replaceFirst(/(<manifest\b[^>]*>)/,
            Matcher.quoteReplacement('$1') + '\n    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34" />')
}
File manifest = new File(android, "AndroidManifest.xml")
manifest.setText(manifestText, "UTF-8")
gen.deleteDir()
gen.mkdirs()
def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.path,
           "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.path,
           "--output-text-symbols", android.path, "-F", new File(android, "resources.ap_").path,
           "-S", appRes.path]
libraries.each { lib -> if (lib[2].isDirectory()) cmd += ["-S", lib[2].path] }
File assets = new File(base, "src/main/assets")
if (assets.isDirectory()) cmd += ["-A", assets.path]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String out = proc.inputStream.getText("UTF-8")
if (proc.waitFor() != 0) {
    log.error(out)
    throw new RuntimeException("aapt failed")
}
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, "stubs").path)

// 3. An R for every library package, from its R.txt with the app's final ids, compiled apart.
def ids = [:]
new File(android, "R.txt").eachLine { String line ->
    def p = line.split(" ", 4)
    if (p.length == 4) ids[p[1] + " " + p[2]] = p[3]
}
def byPackage = [:].withDefault { new TreeMap().withDefault { new TreeMap() } }
libraries.each { lib ->
    if (lib[0] == "com.ct.bluetooth") return
    lib[1].eachLine { String line ->
        def p = line.split(" ", 4)
        if (p.length == 4 && ids.containsKey(p[1] + " " + p[2])) {
            byPackage[lib[0]][p[1]][p[2]] = "public static final ${p[0]} ${p[2]} = ${ids[p[1] + " " + p[2]]};"
        }
    }
}
File libGen = new File(android, "library-r")
File libClasses = new File(android, "library-r-classes")
File stamp = new File(android, "library-r.stamp")
String key = new File(android, "R.txt").text.hashCode() + ":" + byPackage.keySet().toString()
if (!stamp.exists() || stamp.text != key) {
    libGen.deleteDir()
    libClasses.deleteDir()
    libClasses.mkdirs()
    def files = []
    byPackage.each { String pkg, types ->
        File f = new File(libGen, pkg.replace('.', '/') + "/R.java")
        f.parentFile.mkdirs()
        f.withWriter("UTF-8") { w ->
            w << "package ${pkg};\n\npublic final class R {\n"
            types.each { type, fields ->
                w << "    public static final class ${type} {\n"
                fields.each { n, decl -> w << "        ${decl}\n" }
                w << "    }\n"
            }
            w << "}\n"
        }
        files << f.path
    }
    if (files) {
        def javac = ToolProvider.systemJavaCompiler
        if (javac.run(null, null, null, (["-nowarn", "-source", "8", "-target", "8", "-d", libClasses.path] + files) as String[]) != 0) {
            throw new RuntimeException("library R classes did not compile")
        }
    }
    stamp.text = key
}
def libR = new DefaultArtifact("com.ct", "library-r", "1.0", "compile", "jar", null, jarHandler)
libR.file = libClasses
def all = new LinkedHashSet(project.resolvedArtifacts ?: project.artifacts)
all << libR
project.resolvedArtifacts = all

// 4. Robolectric reads the manifest and resources.ap_ from this file on the test class path.
File config = new File(target, "test-classes/com/android/tools/test_config.properties")
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\n" +
        "android_resource_apk=${new File(android, "resources.ap_").path}\n" +
        "android_custom_package=com.ct.bluetooth\n"
