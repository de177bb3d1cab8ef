/*
 * Glide transcoder that turns a decoded GIF resource into a byte-array resource by taking the
 * GifDrawable's buffer and converting it with ByteBufferUtil.toBytes. The wrapped resource must
 * hold a GifDrawable, otherwise the cast throws ClassCastException.
 */
package app.common;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.nio.ByteBuffer;

public class BufferDecoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteBuffer buffer = ((com.bumptech.glide.load.resource.gif.GifDrawable) resource.get()).getBuffer();
        return new BytesResource(com.bumptech.glide.util.ByteBufferUtil.toBytes(buffer));
    }
}
