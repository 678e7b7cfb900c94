// Runs at Maven's initialize phase:
// 1. stages src/main/java into target/staged/main, and GlideRequests.java apart, so that kapt does not see it;
// 2. unpacks every AAR dependency, runs Debian's aapt over the app's and the AARs' resources (R classes and the
//    resource APK that Robolectric reads), compiles the R sources into target/classes;
// 3. puts each AAR's classes.jar on the classpath in place of the AAR.
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n" + out)
    out
}

// 1. staged sources
def srcDir = new File(base, 'src/main/java')
def staged = new File(target, 'staged/main')
staged.deleteDir()
new File(target, 'staged/glide').deleteDir()
srcDir.eachFileRecurse { f ->
    if (!f.isFile()) return
    def rel = srcDir.toPath().relativize(f.toPath()).toString()
    // The committed GlideRequests is kept from kapt, which generates its own copy beside GlideApp
    def to = new File(rel.endsWith('tools/GlideRequests.java') ? new File(target, 'staged/glide') : staged, rel)
    to.parentFile.mkdirs()
    Files.copy(f.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES)
}

// 2. AARs and resources
def aars = project.artifacts.findAll { it.type == 'aar' }
def resDirs = []
def packages = []
aars.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        dir.mkdirs()
        run(['unzip', '-q', '-o', a.file, '-d', dir])
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        def stagedRes = new File(target, "aar-res/${a.groupId}-${a.artifactId}")
        if (!stagedRes.exists()) {
            // aapt 1 reads less than aapt 2 accepts: rewrite staged copies
            res.eachFileRecurse { f ->
                if (!f.isFile()) return
                def to = new File(stagedRes, res.toPath().relativize(f.toPath()).toString())
                to.parentFile.mkdirs()
                if (!f.name.endsWith('.xml')) { Files.copy(f.toPath(), to.toPath()); return }
                def text = f.getText('UTF-8')
                if (f.parentFile.name.startsWith('values')) {
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                    text = text.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                } else {
                    text = text.replace('"@id/', '"@+id/')
                }
                to.setText(text, 'UTF-8')
            }
        }
        resDirs << stagedRes
        packages << pkg
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def classes = new File(target, 'classes')
def stamp = new File(target, 'r.stamp')
def newest = 0L
[manifest, appRes, assets, new File(project.basedir, 'pom.xml')].each { d ->
    if (d.isFile()) newest = Math.max(newest, d.lastModified())
    else if (d.isDirectory()) d.eachFileRecurse { newest = Math.max(newest, it.lastModified()) }
}
if (!stamp.exists() || stamp.lastModified() < newest || !apk.exists()) {
    gen.deleteDir(); gen.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', manifest,
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', appRes]
    resDirs.each { cmd += ['-S', it] }
    if (assets.isDirectory()) cmd += ['-A', assets]
    cmd += ['-J', gen, '--extra-packages', packages.unique().join(':'), '-F', apk]
    run(cmd)
    def rSources = []
    gen.eachFileRecurse { if (it.name.endsWith('.java')) rSources << it }
    classes.mkdirs()
    run(['javac', '-nowarn', '--release', '17', '-d', classes] + rSources)
    stamp.text = ''
    stamp.setLastModified(System.currentTimeMillis())
}

// Robolectric finds the manifest and the resource APK through this file on the test classpath
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=wta.com.picatrebax\n"

// 3. each AAR's classes.jar stands in for the AAR on every classpath
aars.each { a ->
    def jar = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}/classes.jar")
    a.file = jar
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
}
