/*
 * Runs WalletManager against a real local chain under Robolectric. startGanache starts Ganache
 * with deterministic accounts, waits for port 8545, then deploys a fixed-supply ERC-20 that mints
 * 10^21 units (1000 tokens at 18 decimals) to FUNDED. Before each test an in-memory
 * WalletManagerService is registered as the "wallet" binder, and the class itself is the balance
 * listener whose last result balance() returns. The chain lives for the whole class, so balances
 * seen in one test include transfers made by the others.
 */
package caltadex.app;

import static caltadex.app.WalletManager.*;
import static org.junit.Assert.*;

import caltadex.content.WalletData;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowServiceManager;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.*;
import org.web3j.crypto.*;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.RawTransactionManager;

import java.io.*;
import java.math.BigInteger;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletManagerTest implements OnETHBlanceGetListener {
    /**
     * Mnemonic that, as createsImportsAndValidatesWallets asserts, derives FUNDED as the first
     * Ethereum wallet's address.
     */
    static final String WORDS = "myth like bonus scare over problem client lizard pioneer submit female collect";
    /**
     * Private key of FUNDED, in the zero-padded 0x form that decryptPrivateKey is expected to
     * return.
     */
    static final String KEY = "0x4f3edf983ac636a65a842ce7c78d9aa706d3b113bce9c46f30d7d21715b23b1d";
    static final String FUNDED = "0x90F8bf6A479f320ead074411a4B0e7944Ea8c9C1";
    static final String NODE = "http://127.0.0.1:8545";
    static Process sGanache;
    static String sToken;

    final WalletManager mManager = new WalletManager(RuntimeEnvironment.getApplication());
    String mBalance;

    @BeforeClass
    public static void startGanache() throws Exception {
        sGanache = new ProcessBuilder("node_modules/.bin/ganache", "--wallet.deterministic")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms until a connection succeeds; if Ganache has exited, the last connect
        // error is rethrown so the class fails instead of spinning.
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 8545)) {
                break;
            } catch (IOException e) {
                if (!sGanache.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
        String artifact = "node_modules/@openzeppelin/contracts/build/contracts/ERC20PresetFixedSupply.json";
        // Creation code is the compiled bytecode followed by the ABI-encoded constructor
        // arguments: name, symbol, supply 10^21 and the owner FUNDED.
        String code = new ObjectMapper().readTree(new File(artifact)).get("bytecode").asText()
                + FunctionEncoder.encodeConstructor(List.of(new Utf8String("Token"), new Utf8String("TKN"),
                        new Uint(BigInteger.TEN.pow(21)), new Address(FUNDED)));
        new RawTransactionManager(Web3j.build(new HttpService(NODE)), Credentials.create(KEY))
                .sendTransaction(BigInteger.TEN.pow(10), BigInteger.TEN.pow(7), null, code, BigInteger.ZERO);
        // Nonce zero holds because the deployment is FUNDED's first transaction on the fresh
        // chain.
        sToken = ContractUtils.generateContractAddress(FUNDED, BigInteger.ZERO);
    }

    @AfterClass
    public static void stopGanache() {
        sGanache.destroy();
    }

    @Before
    public void registerService() {
        // Each test registers a new service, whose wallet map starts empty.
        ShadowServiceManager.addBinderService("wallet", IWalletManager.class, new WalletManagerService());
    }

    public void onETHBlanceGetError() {
        mBalance = "error";
    }

    public void onETHBlanceGetSuccess(String balance) {
        mBalance = balance;
    }

    /**
     * Returns mBalance right after the call, so it relies on the listener having fired before the
     * manager call returns.
     */
    String balance(String url, String address, String token) {
        if (token == null) mManager.getEthereumAccountBalanceByAddress(url, address, this);
        else mManager.getEthereumTokenBalanceByAddress(url, address, token, this);
        return mBalance;
    }

    @Test
    public void createsImportsAndValidatesWallets() throws Exception {
        mManager.createDefaultETHWallet("main", WORDS, "pw");
        List<WalletData> pair = mManager.createWallet("pair", "pw");
        String words = mManager.decryptMnemonics(pair.get(0).encryptedMnemonics, "pw");
        assertEquals(pair.get(1).address, mManager.importEthereumWallet("e", "pw", words, IMPORT_BY_MNEMONICS).address);
        assertTrue(mManager.isValidAddress(pair.get(0).address, WALLET_CHAIN_TYPE_BTC));
        mManager.createEthereumWallet("eth", "pw");
        assertEquals(FUNDED, mManager.getWalletsForChainType(WALLET_CHAIN_TYPE_ETH).get(0).address);
        // Four, not five: main, the BTC and ETH pair, and eth; importing the pair's words yields
        // the pair's ETH address, which replaces that entry.
        assertEquals(4, mManager.getAllWallets().size());
        String keystore = new ObjectMapper().writeValueAsString(Wallet.createLight("ks", Credentials.create(KEY).getEcKeyPair()));
        assertEquals(FUNDED, mManager.importEthereumWallet("s", "ks", keystore, IMPORT_BY_KEYSTORE).address);
        assertNull(mManager.importEthereumWallet("w", "pw", "myth", IMPORT_BY_MNEMONICS));
        assertFalse(mManager.isValidAddress("0x90F8bf6A", WALLET_CHAIN_TYPE_ETH));
        assertFalse(mManager.isValidAddress(FUNDED, WALLET_CHAIN_TYPE_BTC));
    }

    @Test
    public void renamesSetsAvatarsChangesPasswordsAndDeletes() {
        mManager.createDefaultETHWallet("main", WORDS, "pw");
        String eth = mManager.createWallet("pair", "pw").get(1).address;
        // eth and main are both Ethereum wallets, so reusing main's name is refused.
        assertEquals(CODE_REPEAT_NAME, mManager.updateWalletNameForAddress("main", eth));
        mManager.updateWalletNameForAddress("eth", eth);
        // No clash: the other wallet named pair is the BTC one, and the ETH one was just renamed
        // to eth.
        assertEquals(CODE_NO_ERROR, mManager.updateWalletNameForAddress("pair", FUNDED));
        mManager.updateWalletAvatarForAddress("cat", eth);
        assertEquals("cat", mManager.getWalletDataByAddress(eth).avatar);
        assertEquals(CODE_ERROR_PASSWORD, mManager.updateEthereumWalletPassword(FUNDED, "new", "x"));
        mManager.updateEthereumWalletPassword(FUNDED, "pw", "new");
        String sealed = mManager.getWalletDataByAddress(FUNDED).encryptedPrivateKey;
        assertEquals(KEY, mManager.decryptPrivateKey(sealed, "new"));
        // The password change re-encrypted the key, so the old password no longer opens it.
        assertNull(mManager.decryptPrivateKey(sealed, "pw"));
        assertEquals(CODE_DEFAULT_WALLET_CANNOT_DELETE, mManager.deleteWalletByAddress(FUNDED));
        mManager.deleteWalletByAddress(eth);
        assertEquals(CODE_WALLET_NOT_EXIST, mManager.updateWalletAvatarForAddress("cat", eth));
    }

    @Test
    public void transfersEtherAndTokensOnlyWithThePassword() {
        assertEquals(FUNDED, mManager.importEthereumWallet("k", "pw", KEY, IMPORT_BY_PRIVATE_KEY).address);
        String to = mManager.createEthereumWallet("to", "pw").address;
        // A wrong password must send nothing and return null.
        assertNull(mManager.transferEthereum(NODE, FUNDED, null, "wrong", to, 1, 20, 50_000, null));
        String hash = mManager.transferEthereum(NODE, FUNDED, null, "pw", to, 0.5, 20, 50_000, "rent");
        mManager.transferEthereum(NODE, FUNDED, sToken, "pw", to, 2, 20, 100_000, null);
        assertEquals("0.5", balance(NODE, to, null));
        assertEquals("2", balance(NODE, to, sToken));
        // 1000 minted at deployment, less the 2 just sent.
        assertEquals("998", balance(NODE, FUNDED, sToken));
        // The remark travels as transaction input; 0x72656e74 is the UTF-8 hex of "rent".
        assertTrue(mManager.getEthereumTransactionByHash(NODE, hash).contains("\"0x72656e74\""));
        // Nothing listens on port 1, so the balance query must report an error.
        assertEquals("error", balance("http://127.0.0.1:1", FUNDED, null));
    }
}
