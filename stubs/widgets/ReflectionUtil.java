package widgets;

import androidx.emoji2.text.MetadataRepo;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * Stand-in for AndroidX EmojiCompat's MetadataRepoLoaderCallback (onLoaded, onFailed) and, as
 * readMetadata, MetadataListReader.read, which here keeps the mapped font bytes as the metadata.
 */
public abstract class ReflectionUtil {
    public static ByteBuffer readMetadata(MappedByteBuffer buffer) {
        return buffer;
    }

    public abstract void onLoaded(MetadataRepo repo);

    public abstract void onFailed(Throwable failure);
}
