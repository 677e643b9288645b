/*
 * Loads a storage path once from default preferences and keeps relative default folders;
 * createDefaultDirectories asks FileManager to ensure each folder and stops at the first failure.
 */
package app.storage.files

import androidx.preference.PreferenceManager
import com.belneno.juyuange.MyApp
import com.belneno.juyuange.R

object StorageDirs {
    @JvmField var sdcardPath=""
    init{
        sdcardPath = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext).getString(MyApp.appContext.getString(R.string.pref_key_etp_sdcard_path),"")!!
    }

    val defaultDirs:Array<String> = arrayOf(
        "聚缘阁/Download/"
    )

    fun createDefaultDirectories():Boolean{
        for (dir in defaultDirs) {
            if(!FileManager.instance.ensureFile(dir))
                return false
        }
        return true
    }

}
