// Android build steps that plain Maven lacks. Run by gmavenplus-plugin (goal execute) in generate-sources.
// 1. Unpack every resolved AAR (Maven cannot put an AAR on a class path):
//      classes.jar + libs/*.jar  -> target/aar-classes       (AARs of scope compile/provided/runtime)
//                                -> target/aar-test-classes  (AARs of scope test, e.g. androidx.test:monitor)
//      res/, AndroidManifest.xml -> target/aars/<groupId>.<artifactId>/
//    and add those two folders to the project's resolved artifacts, so that kotlinc, javac and surefire see them.
//    (Not target/classes: kotlinc 1.7-1.9 cannot see nested classes of a class-path folder that is also its -d.)
// 2. Run Debian's aapt: R.java for the app package, the extra app R packages and every AAR package that
//    has resources -> target/generated-sources/r ; compiled resources -> target/resources.ap_
// 3. Write com/android/tools/test_config.properties into target/test-classes for Robolectric.
// 4. Un-shade the Kotlin Android Extensions compiler plugin for kotlin-maven-plugin (if it was copied).
// Bindings from gmavenplus: project, session, log.

import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def P = project.properties
File buildDir = new File(project.build.directory)
File baseDir = project.basedir
File aarsDir = new File(buildDir, 'aars')
File aarClassesDir = new File(buildDir, 'aar-classes')
File aarTestClassesDir = new File(buildDir, 'aar-test-classes')
File testClassesDir = new File(project.build.testOutputDirectory)
File genR = new File(buildDir, 'generated-sources/r')
File resApk = new File(buildDir, 'resources.ap_')
File manifest = new File(baseDir, P.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
File appRes = new File(baseDir, P.getProperty('android.res', 'src/main/res'))
File appAssets = new File(baseDir, P.getProperty('android.assets', 'src/main/assets'))
String aapt = P.getProperty('android.aapt', 'aapt')
String frameworkRes = P.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
List<String> extraPackages = (P.getProperty('android.extraPackages', '')).split('[:,\\s]+').findAll { it }
// AARs whose res/ clashes with the support library's (androidx.core redefines its attrs): R only, no res
List<String> skipRes = (P.getProperty('android.skipResArtifacts', '')).split('[:,\\s]+').findAll { it }

// Extracts every entry of a zip stream under dest (skips directories, the manifest and signatures).
def extractJar = { InputStream input, File dest ->
    def zin = new ZipInputStream(input)
    def e
    while ((e = zin.nextEntry) != null) {
        if (e.directory || e.name == 'META-INF/MANIFEST.MF' || e.name ==~ /META-INF\/[^\/]+\.(SF|RSA|DSA)/) continue
        File out = new File(dest, e.name)
        out.parentFile.mkdirs()
        out.withOutputStream { os -> os << zin }
    }
}

List<File> libResDirs = []
List<String> libPackages = []
// Maven's resolution order (depth-first, in POM order): a library comes before the libraries it depends on,
// which is the priority order aapt needs for duplicate resources (first -S wins).
def aars = project.artifacts.findAll { it.type == 'aar' }
for (a in aars) {
    File dir = new File(aarsDir, "${a.groupId}.${a.artifactId}")
    File stamp = new File(dir, '.unpacked-' + a.file.name)
    boolean test = a.scope == 'test'
    File classesTarget = test ? aarTestClassesDir : aarClassesDir
    if (!stamp.exists() || !new File(classesTarget, '.aar-' + a.groupId + '.' + a.artifactId).exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { zf ->
            zf.entries().each { e ->
                if (e.directory) return
                if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
                    extractJar(zf.getInputStream(e), classesTarget)   // classes onto the class path
                } else {
                    File out = new File(dir, e.name)
                    out.parentFile.mkdirs()
                    out.withOutputStream { os -> os << zf.getInputStream(e) }
                }
            }
        }
        classesTarget.mkdirs()
        new File(classesTarget, '.aar-' + a.groupId + '.' + a.artifactId).text = a.file.name
        stamp.text = a.file.name
    }
    File res = new File(dir, 'res')
    if (!test && res.isDirectory() && res.list().length > 0) {
        if (!skipRes.contains("${a.groupId}.${a.artifactId}".toString())) libResDirs << res
        def m = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)
        if (m.find()) libPackages << m.group(1)
    }
}
log.info("AARs unpacked: ${aars.size()}; with resources: ${libPackages}")

// Put the unpacked classes on the class paths of all later mojos. Maven re-filters project.artifacts from the
// resolved set before each mojo, so the folders go into the resolved set.
def handler = new org.apache.maven.artifact.handler.DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def folderArtifact = { String id, String scope, File dir ->
    dir.mkdirs()
    def fa = new org.apache.maven.artifact.DefaultArtifact('local.aar', id, '0', scope, 'jar', null, handler)
    fa.file = dir
    fa.resolved = true
    fa
}
def resolved = new LinkedHashSet(project.artifacts.findAll { it.groupId != 'local.aar' })
resolved << folderArtifact('aar-classes', 'compile', aarClassesDir)
resolved << folderArtifact('aar-test-classes', 'test', aarTestClassesDir)
project.resolvedArtifacts = resolved

// aapt: R.java + resources.ap_ (binary resources for Robolectric).
if (!new File(frameworkRes).isFile())
    throw new IllegalStateException("$frameworkRes is missing: apt-get install aapt android-framework-res")
genR.deleteDir(); genR.mkdirs()
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', manifest.path, '-I', frameworkRes, '-J', genR.path, '-F', resApk.path, '-S', appRes.path]
libResDirs.each { cmd += ['-S', it.path] }           // app res first: the first -S wins on duplicates
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
def pkgs = (extraPackages + libPackages).unique()
if (pkgs) cmd += ['--extra-packages', pkgs.join(':')]
log.info('Running: ' + cmd.collect { it.contains(' ') ? "'$it'" : it }.join(' '))
def proc
try {
    proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
} catch (IOException e) {
    throw new IllegalStateException("cannot run $aapt (apt-get install aapt android-framework-res): $e.message")
}
def out = proc.inputStream.text
int rc = proc.waitFor()
if (out.trim()) log.info(out.trim())
if (rc != 0) throw new IllegalStateException("aapt failed with exit code $rc")
project.addCompileSourceRoot(genR.path)

// Robolectric (binary resources mode) reads this from the test class path.
File cfg = new File(testClassesDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props.setProperty('android_merged_manifest', manifest.absolutePath)
props.setProperty('android_resource_apk', resApk.absolutePath)
def mpkg = (manifest.text =~ /package\s*=\s*"([^"]+)"/)
if (mpkg.find()) props.setProperty('android_custom_package', mpkg.group(1))
cfg.withWriter { w -> props.store(w, 'written by build/android-prep.groovy') }

// Kotlin Android Extensions: the published plugin is built for kotlin-compiler-embeddable (IntelliJ classes under
// org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unshaded kotlin-compiler (com.intellij).
// Rewrite the references so -Xplugin can load it.
File kae = new File(buildDir, 'kotlin-plugins/kotlin-android-extensions.jar')
File kaeOut = new File(buildDir, 'kotlin-plugins/kotlin-android-extensions-unshaded.jar')
if (kae.isFile() && (!kaeOut.isFile() || kaeOut.lastModified() < kae.lastModified())) {
    def remapper = new org.objectweb.asm.commons.Remapper() {
        @Override
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new java.util.zip.ZipOutputStream(kaeOut.newOutputStream()).withCloseable { zos ->
        new ZipFile(kae).withCloseable { zf ->
            zf.entries().each { e ->
                byte[] bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cr = new org.objectweb.asm.ClassReader(bytes)
                    def cw = new org.objectweb.asm.ClassWriter(0)
                    cr.accept(new org.objectweb.asm.commons.ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
    log.info("Un-shaded ${kae.name} -> ${kaeOut}")
}
