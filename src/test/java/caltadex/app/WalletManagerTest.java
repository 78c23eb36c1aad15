package caltadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import caltadex.util.DataCryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletManagerTest {
    private final WalletManager mManager = new WalletManager(RuntimeEnvironment.getApplication());

    @Test
    public void decryptsOnlyWithThePasswordThatSealed() {
        String words = "myth like bonus scare over problem client lizard pioneer submit female collect";
        String key = "0x4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d";
        assertEquals(words, mManager.decryptMnemonics(DataCryptoUtils.aes128Encrypt(words, "pw1"), "pw1"));
        assertEquals(key, mManager.decryptPrivateKey(DataCryptoUtils.aes128Encrypt(key, "pw1"), "pw1"));
        assertNull(mManager.decryptMnemonics(DataCryptoUtils.aes128Encrypt(words, "pw1"), "pw2"));
        assertNull(mManager.decryptPrivateKey("not sealed", "pw1"));
    }
}
