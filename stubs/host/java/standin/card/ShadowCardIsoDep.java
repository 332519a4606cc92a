/*
 * Stand-in for the NFC reader's link to the bus card: a Robolectric shadow of IsoDep that finds
 * the SimulatedCard registered under the tag id and passes it the APDUs. Name it in
 * @Config(shadows = ShadowCardIsoDep.class).
 */
package standin.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(value = IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {

    private SimulatedCard card;
    private boolean connected;

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        super.__constructor__(tag);
        card = SimulatedCard.find(tag.getId());
    }

    /** Powers the card up; fails when no card with this tag id is in the field. */
    @Override
    @Implementation
    protected void connect() throws IOException {
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        card.reset();
        connected = true;
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Override
    @Implementation
    protected void close() {
        connected = false;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceive(data);
    }
}
