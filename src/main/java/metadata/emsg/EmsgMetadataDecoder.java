/*
 * Parses the input buffer's emsg payload into one EventMessage wrapped in Metadata: two
 * null-terminated strings, then timescale, presentation time, duration and id as unsigned 32-bit
 * values, then the message bytes up to the buffer limit.
 */
package metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

/**
 * Decodes emsg event messages into {@link Metadata}.
 */
public final class EmsgMetadataDecoder implements MetadataDecoder {

    public EmsgMetadataDecoder() {
    }

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer){
        ByteBuffer buffer = inputBuffer.data;
        // Reads the backing array from index 0 up to limit, ignoring position and array offset;
        // array() throws for buffers that have no accessible array.
        byte[] data = buffer.array();
        int size = buffer.limit();
        ParsableByteArray emsgData = new ParsableByteArray(data, size);
        String schemeIdUri = emsgData.readNullTerminatedString();
        String value = emsgData.readNullTerminatedString();
        long timescale = emsgData.readUnsignedInt();
        long presentationTimeUs = Util.scaleLargeTimestamp(emsgData.readUnsignedInt(), 1000000L, timescale);
        // Ticks are scaled by the timescale; e.g. with a timescale of 90000, a duration of 180000
        // ticks gives 2000 ms.
        long durationMs = Util.scaleLargeTimestamp(emsgData.readUnsignedInt(), 1000L, timescale);
        long id = emsgData.readUnsignedInt();
        // Everything after the id, up to limit, is copied out as message data.
        byte[] messageData = Arrays.copyOfRange(data, emsgData.getPosition(), size);
        return new Metadata(new EventMessage(schemeIdUri, value, durationMs, id, messageData));
    }

}
