/*
 * Checks two storage layers: DocumentTreeFiles over a document tree registered through AppRun, and
 * FileUtilsKt over plain file-system paths. FileManager.instance is the facade that writes,
 * appends and hashes through the tree. Each test makes its own temporary folder. In the tree test,
 * tree() must run first, because it points DocumentTreeFiles at that folder and every later path
 * is read relative to that root.
 */
package app.storage.files

import app.run.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** The rules of the storage facade over the document tree and over plain paths. */
@RunWith(RobolectricTestRunner::class)
class StorageRulesTest {

    private fun tree(): File {
        val folder = Files.createTempDirectory("tree").toFile()
        // Registers the folder as a tree and sets its URI string as the root; the assert makes a
        // refused root fail here rather than at a later step.
        assertTrue(DocumentTreeFiles.setTreeRoot(AppRun.registerTree(folder).toString()))
        return folder
    }

    @Test
    fun documentTreePathsAreCreatedFoundAndCached() {
        val folder = tree()
        // a trailing separator makes the last part a folder, otherwise a file; middle parts are folders
        assertTrue(DocumentTreeFiles.ensureFileExists("a/b/"))
        assertTrue(File(folder, "a/b").isDirectory)
        assertTrue(DocumentTreeFiles.ensureFileExists("a/c/d.apk"))
        assertTrue(File(folder, "a/c/d.apk").isFile)
        assertEquals("d.apk", DocumentTreeFiles.findExistingFile("a/c/d.apk")!!.name)
        assertTrue(DocumentTreeFiles.isExistingFile("a/c/d.apk"))
        // The path exists but names a folder, and isExistingFile answers true only for files.
        assertFalse(DocumentTreeFiles.isExistingFile("a/c"))
        // a missing middle part: found nowhere
        assertNull(DocumentTreeFiles.findExistingFile("a/x/d.apk"))
        // An empty path yields false rather than throwing.
        assertFalse(DocumentTreeFiles.isExistingFile(""))
        // a path of separators alone names the tree's root, a folder
        assertFalse(DocumentTreeFiles.isExistingFile(" / "))

        // a cached file deleted behind the app's back is seen as missing and made again
        File(folder, "a/c/d.apk").delete()
        // The deletion is noticed even though the path was looked up before, so a cached entry is
        // checked again before it is answered.
        assertFalse(DocumentTreeFiles.isExistingFile("a/c/d.apk"))
        assertTrue(DocumentTreeFiles.ensureFileExists("a/c/d.apk"))
        assertTrue(File(folder, "a/c/d.apk").isFile)

        // a create the provider refuses: a file stands where a folder is needed
        File(folder, "plain").writeText("")
        assertFalse(DocumentTreeFiles.ensureFileExists("plain/e.txt"))

        // the facade over the tree: written, appended, hashed
        FileManager.instance.openOutputStream2("f/g.txt", false)!!.use { it.write("abc".toByteArray()) }
        // Passing true appends, so "def" lands after "abc" instead of replacing it.
        FileManager.instance.openOutputStream2("f/g.txt", true)!!.use { it.write("def".toByteArray()) }
        assertEquals("abcdef", File(folder, "f/g.txt").readText())
        // The expected hex SHA-1 of the six bytes written by the two streams.
        assertEquals("1f8ac10f23c5b5bc1167bda84b833e5c057a77d2", FileManager.instance.sha1Of("f/g.txt"))
        // A file that doesn't exist hashes to the empty string, not null.
        assertEquals("", FileManager.instance.sha1Of("f/none.txt"))
        assertTrue(FileManager.instance.fileExists("f/g.txt"))
    }

    @Test
    fun plainFilesGetTheirParentsMade() {
        val base = Files.createTempDirectory("plain").toFile()
        // Both missing parents, x and y, are made before the file itself.
        assertTrue(FileUtilsKt.createFileIfMissing("${base.path}/x/y/z.txt"))
        assertTrue(File(base, "x/y/z.txt").isFile)
        assertTrue(FileUtilsKt.isExistingFile("${base.path}/x/y/z.txt"))
        // As with the tree, a folder is not an existing file.
        assertFalse(FileUtilsKt.isExistingFile("${base.path}/x/y"))
        assertTrue(FileUtilsKt.createFileIfMissing("${base.path}/w/"))
        assertTrue(File(base, "w").isDirectory)
        // a name with no separator has no folder to make
        assertFalse(FileUtilsKt.createFileIfMissing("loose.txt"))
        // An empty path is refused rather than treated as the current folder.
        assertFalse(FileUtilsKt.ensureDirectory(""))
    }
}
