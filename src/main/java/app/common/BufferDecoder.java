package app.common;

import java.nio.ByteBuffer;

public class BufferDecoder implements ResourceTranscoder {
    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteBuffer buffer = ((wx) resource.get()).c();
        return new BytesResource(ByteBufferUtil.d(buffer));
    }
}
