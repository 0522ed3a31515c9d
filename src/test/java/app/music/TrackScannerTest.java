/*
 * Checks how TrackScanner.findTracks walks the storage root and fills BackgroundService's static
 * lists. The tests cover which folders and files it skips, how it names each track and fills
 * missing tags, and how the second pass sorts the three lists. Files come from Host.song, so each
 * has one byte and only the tags given.
 */
package app.music;

import com.garledor.audioplayer.BackgroundService;
import com.garledor.audioplayer.Host;
import com.garledor.audioplayer.SongListFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TrackScannerTest extends Host {

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /**
     * Scans from the storage root rather than emulated/0. Each found file is returned relative to
     * that root, sorted so the result does not depend on walk order.
     */
    private List<String> scan() {
        TrackScanner.findTracks(storage);
        List<String> found = new ArrayList<>();
        for (Track track : BackgroundService.songsByName) {
            found.add(storage.toPath().relativize(track.file.toPath()).toString());
        }
        found.sort(null);
        return found;
    }

    @Test
    public void skipsFoldersByNamePrefix() throws Exception {
        // Every one of these folders must be skipped. sdcard1 still passes though sdcard is
        // listed, and My comics is kept though comics is listed.
        for (String folder : new String[]{"emulated", "sdcard0", "sdcard", ".hidden", "Android", "android",
                "WhatsApp", "Backups", "backup", "comics", "Movies", "movie", "Videos", "video", "Recordings",
                "Pictures", "pictures", "Photos", "photo", "DCIM", "Dcim", "dcim", "Screenshots", "screen",
                "Resources", "res"}) {
            song(folder + "/skipped.mp3", null, null, null);
        }
        song("sdcard1/a.mp3", null, null, null);
        song("Music/My comics/b.mp3", null, null, null);
        assertEquals(Arrays.asList("Music/My comics/b.mp3", "sdcard1/a.mp3"), scan());
    }

    @Test
    public void takesOnlyNonEmptyLowercaseMp3() throws Exception {
        song("a.mp3", null, null, null);
        song("b.MP3", null, null, null);
        song("c.Mp3", null, null, null);
        song("d.wav", null, null, null);
        // Written directly with no bytes, since song always writes one.
        Files.write(new File(storage, "empty.mp3").toPath(), new byte[0]);
        assertEquals(Arrays.asList("a.mp3"), scan());
    }

    @Test
    public void namesByTitleTagElseFileNameAndFillsMissingTags() throws Exception {
        song("tagged.mp3", "hello world", "Artist", "Album");
        song("plain song.mp3", null, null, null);
        // With no title tag, this name holding %20 is not expected in the result, while cd%20e.mp3
        // is kept under its tag.
        song("ab%20c.mp3", null, null, null);
        song("cd%20e.mp3", "escaped", null, null);
        song("blank title.mp3", "", null, null);
        scan();
        List<String> tracks = new ArrayList<>();
        for (Track track : BackgroundService.songsByName) {
            tracks.add(track.getTitle() + "|" + track.getArtist() + "|" + track.getAlbum());
        }
        tracks.sort(null);
        // Titles get an upper-case first letter, and a blank title falls back to the file name. A
        // missing artist becomes No Artist and a missing album becomes No Album.
        assertEquals(Arrays.asList("Blank title.mp3|No Artist|No Album", "Escaped|No Artist|No Album", "Hello world|Artist|Album",
                "Plain song.mp3|No Artist|No Album"), tracks);
    }

    @Test
    public void sortsTheThreeListsCaseSensitivelyOnTheSecondPass() throws Exception {
        song("one.mp3", "aa", "apple", "b");
        song("two.mp3", "aB", "Zed", "a");
        song("three.mp3", "Ac", "Mid", "C");
        // With scanDone at 1, the scan counts as the second pass, the one that sorts.
        SongListFragment.scanDone = 1;
        TrackScanner.findTracks(storage);
        assertEquals(Arrays.asList("AB", "Aa", "Ac"), titles(BackgroundService.songsByName));
        // Comparison is by char code. By title, AB < Aa < Ac because 'B' < 'a' < 'c'. By artist,
        // Mid < Zed < apple, so artists keep their lower-case first letter. By album, C < a < b.
        assertEquals(Arrays.asList("Ac", "AB", "Aa"), titles(BackgroundService.songsByArtist));
        assertEquals(Arrays.asList("Ac", "AB", "Aa"), titles(BackgroundService.songsByAlbum));
    }
}
