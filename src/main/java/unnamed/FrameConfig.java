package unnamed;

/**
 * A sticker's frames: the folder (and name prefix) of its pictures, how long each shows, how many
 * there are, whether they loop, what starts them (0: at once), on how many faces they show, and
 * their sound.
 */
public class FrameConfig {

    public String folderName;
    public int frameDuration;
    public int totalFrames;
    public boolean looping;
    public int triggerType;
    public int maxFaceCount;
    public String audioPath;
    public boolean audioLooping;
}
