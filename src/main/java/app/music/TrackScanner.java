/*
 * Walks a directory tree depth-first. Each non-empty .mp3 file becomes a Track, which is appended
 * to three shared static lists on BackgroundService: by name, by artist and by album. Recursive
 * calls ignore their return value, so results gather only in those lists, and they are never
 * cleared here. Sorting depends on SongListFragment.scanDone and happens at every recursion level.
 * Each level returns the by-name list.
 */
package app.music;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.garledor.audioplayer.BackgroundService;
import com.garledor.audioplayer.SongListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrackScanner {

    /**
     * listFiles gives null when root is not a readable directory; the loop is then skipped and the
     * method goes straight to the final return.
     */
    public static ArrayList<Track> findTracks(File root)
    {
        File[] list = root.listFiles();

        if(list!=null&&list.length>0) {


            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {


                    // skip system, media and backup folders that are unlikely to hold music
                    if (!( list[i].getName().startsWith("emulated")|| list[i].getName().startsWith("sdcard0")|| list[i].getName().equals("sdcard")||
                            list[i].getName().startsWith(".") ||list[i].getName().startsWith("Android")||list[i].getName().startsWith("android")||list[i].getName().startsWith("WhatsApp")
                            ||list[i].getName().startsWith("Back")||list[i].getName().startsWith("back")||list[i].getName().startsWith("com")
                            ||list[i].getName().startsWith("movie")||list[i].getName().startsWith("Movie")||list[i].getName().startsWith("video")
                            ||list[i].getName().startsWith("Video")||list[i].getName().startsWith("Record")||list[i].getName().startsWith("picture")
                            ||list[i].getName().startsWith("Picture")||list[i].getName().startsWith("photo")||list[i].getName().startsWith("Photo")
                            ||list[i].getName().startsWith("dcim")||list[i].getName().startsWith("Dcim")||list[i].getName().startsWith("DCIM")
                            ||list[i].getName().startsWith("screen")||list[i].getName().startsWith("Screen")||list[i].getName().startsWith("Res")
                            ||list[i].getName().startsWith("res"))) {
                        // Skipping matches on name prefixes, so "community" is skipped via "com"
                        // and "Results" via "Res". Only "sdcard" needs an exact match.
                        findTracks(list[i]);
                    }
                } else {
                    // The extension test is case-sensitive, so "SONG.MP3" is ignored; zero-length
                    // files are ignored too.
                    if (list[i].getName().endsWith(".mp3")&&list[i].length()!=0) {
                        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                        metaRetriver.setDataSource(null, Uri.parse(list[i].getAbsolutePath()));
                        // Each extractMetadata call queries the retriever again. A null or empty
                        // title sends the file to the file-name branch below.
                        if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null
                                && !metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE).isEmpty()) {
                            Track songData = new Track();
                            songData.setFile(list[i]);
                            songData.setPath(list[i].getAbsolutePath());
                            // Capitalises only the first character, e.g. "hello" becomes "Hello".
                            songData.setTitle(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE).substring(0, 1).toUpperCase() + metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE).substring(1));

                            // Missing tags become "No Artist" and "No Album", so the artist and
                            // album comparators below never receive null.
                            if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
                                songData.setArtist(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                            } else {
                                songData.setArtist("No Artist");
                            }
                            if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) == null) {
                                songData.setAlbum("No Album");
                            } else {
                                songData.setAlbum(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                            }

                            // The same Track instance goes into all three lists, so changing it
                            // through one list changes it in the others.
                            BackgroundService.songsByName.add(songData);
                            BackgroundService.songsByArtist.add(songData);
                            BackgroundService.songsByAlbum.add(songData);
                        }
                        else {
                            // no or empty title tag: use the file name, skipping names with '%' at the third position
                            if (!(list[i].getName().substring(2, 3).equals("%"))) {
                                // The name ends in ".mp3", so it has at least four characters and
                                // substring(2, 3) cannot throw.
                                Track songData = new Track();
                                songData.setFile(list[i]);
                                songData.setPath(list[i].getAbsolutePath());
                                // The extension is kept and only the first character is
                                // uppercased, e.g. "song.mp3" becomes "Song.mp3".
                                songData.setTitle(list[i].getName().substring(0, 1).toUpperCase() + list[i].getName().substring(1));

                                if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
                                    songData.setArtist(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                                } else {
                                    songData.setArtist("No Artist");
                                }
                                if (metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) == null) {
                                    songData.setAlbum("No Album");
                                } else {
                                    songData.setAlbum(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                                }

                                BackgroundService.songsByName.add(songData);
                                BackgroundService.songsByArtist.add(songData);
                                BackgroundService.songsByAlbum.add(songData);
                            }
                        }
                        try {
                            // Released for both the tagged and untagged branches, after all
                            // metadata has been read.
                            metaRetriver.release();
                        } catch (IOException e) {
                            // Declared from API 29 on; the tags are already read.
                        }
                    }
                }
            }
        }

        // With scanDone at 0 the shared lists are returned in discovery order, unsorted.
        if(SongListFragment.scanDone==0){

            return BackgroundService.songsByName;

        }
        else{

            // String.compareTo orders by UTF-16 code units and is case-sensitive, so "Zed" sorts
            // before "apple".
            Collections.sort(BackgroundService.songsByName, new Comparator<Track>() {
                @Override
                public int compare(Track lhs, Track rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });

            // Artist and album lists are sorted independently of the title order, so each gives a
            // different view of the same Tracks.
            Collections.sort(BackgroundService.songsByArtist, new Comparator<Track>() {
                @Override
                public int compare(Track lhs, Track rhs) {
                    return lhs.getArtist().compareTo(rhs.getArtist());
                }
            });

            Collections.sort(BackgroundService.songsByAlbum, new Comparator<Track>() {
                @Override
                public int compare(Track lhs, Track rhs) {
                    return lhs.getAlbum().compareTo(rhs.getAlbum());
                }
            });

            // Because every recursive call sorts too, a deep tree re-sorts the growing lists once
            // per directory visited.
            return BackgroundService.songsByName;

        }



    }

}
