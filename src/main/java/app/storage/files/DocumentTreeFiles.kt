/*
 * Resolves and creates relative, separator-delimited paths inside a document tree whose root URI
 * string is held in treeRootPath. ensureFileExists and findExistingFile walk a path the same way.
 * They build its cumulative prefixes and start from the deepest prefix that fileCache holds and
 * that still exists, or else from the tree root. From there they descend one name at a time with
 * findFile. ensureFileExists creates each missing level, findExistingFile gives up with null, and
 * both store each resolved node in the shared cache, which setTreeRoot empties when it accepts a
 * root.
 */
package app.storage.files

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.ui.dialog.AppUtils
import app.util.MimeTypes
import com.belneno.juyuange.MyApp
import com.belneno.juyuange.R
import java.io.File

object DocumentTreeFiles {

    var treeRootPath=""
    var documentRootPath=""

    /**
     * Maps a relative path with no trailing separator, such as "A/B", to its resolved
     * DocumentFile. Only setTreeRoot clears it.
     */
    private val fileCache = HashMap<String, DocumentFile?>()

    @JvmStatic
    fun ensureFileExists(filePath: String): Boolean {
        val filePath = filePath.trim()
        val root = getTreeRootFile(treeRootPath)?:return false

        // A trailing separator, as in "A/B/", makes the last part a directory; without it the last
        // part is created as a file.
        val isDirectory = filePath.endsWith(File.separator)

        val parts = splitPath(filePath)
        val totalParts = parts.size
        val cumulativePaths = buildCumulativePaths(parts)

        var start: DocumentFile? = null
        var startIndex = -1
        // Scanning from the deepest prefix down finds the nearest already resolved ancestor. A
        // live hit on the full path means nothing needs creating.
        for (i in cumulativePaths.indices.reversed()) {
            start = getCachedFile(cumulativePaths[i])
            if (start != null && start.exists()) {
                if (i == cumulativePaths.size - 1) {
                    return true
                }
                startIndex = i
                break
            }
        }

        // With no usable cached prefix the walk begins at the tree root. An empty path has no
        // parts, skips the loop and returns true.
        if (startIndex == -1) {
            start = root
        }

        // For "A/B/c.txt" with only "A" cached, startIndex is 0, currentIndex 1 and remainingParts
        // 2. The loop then handles "B" under the cached A, and "c.txt" under the B it just
        // resolved.
        val currentIndex = startIndex + 1
        val remainingParts = totalParts - currentIndex
        val createdFiles = arrayOfNulls<DocumentFile>(remainingParts)

        for (i in 0 until remainingParts) {
            val partIndex = i + currentIndex
            val cum = cumulativePaths[partIndex]
            var file = getCachedFile(cum)
            // Storing the cache hit here lets the next level use it as its parent even when this
            // level needs no work.
            createdFiles[i] = file
            
            if (file == null || !file.exists()) {
                val parent = if (i == 0) {
                    start
                } else {
                    createdFiles[i - 1]
                }

                if (parent == null) return false

                val fname = parts[partIndex]
                var target = parent.findFile(fname)

                // Only the final part can become a file; every missing intermediate name is
                // created as a directory.
                if (target == null || !target.exists()) {
                    if (i == remainingParts - 1) {
                        if (isDirectory) {
                            target = parent.createDirectory(fname)
                        } else {
                            // 根据扩展名查找 MIME 类型，找不到时为空字符串
                            val extension = if (fname.isEmpty()) "" else File(fname).extension
                            var mimeType: String? = ""
                            if (extension.isNotEmpty() && MimeTypes.mimeTypeMap.containsKey(extension)) {
                                mimeType = MimeTypes.mimeTypeMap[extension]
                            }
                            target = parent.createFile(mimeType!!, fname)
                        }
                    } else {
                        target = parent.createDirectory(fname)
                    }
                }
                
                createdFiles[i] = target
                file = target
                // The result is cached even when creation returned null, and the check below then
                // reports failure.
                cacheFile(cum, file)
            }
            if (file == null || !file.exists()) {
                return false
            }
        }

        return true
    }

    fun setTreeRoot(tree:String):Boolean{
        // The path is stored before validation, so an empty or unreachable tree still replaces
        // treeRootPath, and any non-empty value is written to preferences.
        treeRootPath=tree
        if(tree.isEmpty()){
            return false;
        }
        AppUtils.putStringPref(R.string.pref_tree_root,treeRootPath)
        var ret:Boolean=false
        val treeFile=DocumentTreeFiles.getTreeRootFile(treeRootPath)
        ret=treeFile!=null && treeFile!!.exists()
        if(ret){
            // documentRootPath appends "/document" plus the text from the first separator onward.
            // For "a/b" this gives "a/b/document/b".
            val first_slash_pos=treeRootPath.indexOf(File.separator)
            documentRootPath=treeRootPath.substring(first_slash_pos)
            documentRootPath=treeRootPath+"/document"+documentRootPath
            fileCache.clear()
        }
        return ret;
    }

    private fun splitPath(filePath: String): List<String> {
        if (filePath.isEmpty()) {
            return emptyList()
        }
        return filePath.split(File.separator).filter { it.isNotEmpty() }
    }

    /**
     * Strips one trailing separator so that "A/B/" and "A/B" share one entry.
     */
    private fun getCachedFile(fileName: String): DocumentFile? {
        var fileName=fileName
        if(fileName.endsWith(File.separator)){
            fileName=fileName.substring(0,fileName.length-1);
        }
        return fileCache[fileName]
    }

    @JvmStatic
    fun isExistingFile(fileName: String): Boolean {
        if(fileName.isEmpty()) return false
        val file=findExistingFile(fileName);
        return file!=null && file.exists() && file.isFile()
    }

    @JvmStatic
    fun findExistingFile(fileName: String): DocumentFile? {
        val filePath = fileName.trim()
        // A hit on the full path is returned as is, without calling exists(). isExistingFile
        // checks exists() itself.
        var start = getCachedFile(filePath);
        if(start!=null){
            return start;
        }
        val root = getTreeRootFile(treeRootPath)
        if(root==null || !root.exists()){
            return null
        }

        val parts = splitPath(filePath)
        val totalParts = parts.size
        val cumulativePaths = buildCumulativePaths(parts)

        var startIndex = -1
        for (i in cumulativePaths.indices.reversed()) {
            start = getCachedFile(cumulativePaths[i])
            if (start != null&&start.exists()) {
                if (i == cumulativePaths.size - 1) {
                    return start
                }
                startIndex = i
                break
            }
        }

        if (startIndex == -1) {
            start = root
        }

        // 已存在节点数量
        val currentIndex = startIndex + 1
        // 需要查找的后续部分数量
        val remainingParts = totalParts - currentIndex
        // 存储实际的 DocumentFile 对象
        val createdFiles = arrayOfNulls<DocumentFile>(remainingParts)

        // Unlike ensureFileExists, a name that cannot be found ends the search with null instead
        // of being created.
        for (i in 0 until remainingParts) {
            val partIndex = i + currentIndex  // 当前部分在原始路径中的索引
            val cum = cumulativePaths[partIndex]  // 当前部分的完整累积路径
            
            // 1. 检查缓存
            var file = getCachedFile(cum)
            createdFiles[i] = file
            
            // 2. 如果缓存未命中或文件不存在，则执行查找逻辑
            if (file == null || !file.exists()) {
                val parent = if (i == 0) {
                    // 如果是第一个新部分，父节点是已存在的 startNode 或 root
                    start
                } else {
                    // 否则，父节点是上一个找到的节点
                    createdFiles[i - 1]
                }

                if (parent == null) {
                    return null
                }

                val fname = parts[partIndex]
                file = parent.findFile(fname)

                // 3. 如果文件不存在，返回 null
                if (file == null || !file.exists()) {
                    return null
                }
                
                // 4. 存储结果并更新缓存
                createdFiles[i] = file
                cacheFile(cum, file)
            }
        }

        // 最后一个节点就是目标文件；路径中没有任何部分时就是根目录
        return if (remainingParts == 0) start else createdFiles[remainingParts - 1]
    }

    fun getTreeRootFile(treeRoot:String):DocumentFile?{
        if(treeRoot.isEmpty()){
            return null
        }else {
            // Parses the stored string as a URI and wraps it as a tree document with the
            // application context. The result is not checked for existence here.
            val root = DocumentFile.fromTreeUri(MyApp.appContext, Uri.parse(treeRoot))
            return root
        }
    }
    /**
     * 辅助函数：构建从根目录到当前路径的每个累积路径
     * 例如：["A", "B", "C"] -> ["A", "A/B", "A/B/C"]
     */
    private fun buildCumulativePaths(parts: List<String>): List<String> {
        val paths = mutableListOf<String>()
        var current = ""
        for (part in parts) {
            if(current.isNotEmpty()){
                current+=(File.separator+part)
            }else{
                current=part
            }
            paths.add(current)
        }
        return paths
    }

    /**
     * 缓存文件
     */
    private fun cacheFile(concact: String, file: DocumentFile?) {
        fileCache[concact] = file
    }
}
