/*
 * Stand-in for the system's "wallet" service, which runs outside this library: wallets in memory,
 * keys from web3j and bitcoinj, chain calls to the node at the URL.
 */
package caltadex.app;

import static caltadex.app.WalletManager.*;
import static caltadex.util.DataCryptoUtils.*;
import static org.web3j.protocol.core.DefaultBlockParameterName.LATEST;

import android.os.RemoteException;

import caltadex.content.WalletData;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.crypto.*;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.wallet.DeterministicSeed;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.*;
import org.web3j.crypto.*;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.RawTransactionManager;
import org.web3j.utils.Numeric;

import java.math.*;
import java.security.SecureRandom;
import java.util.*;

public class WalletManagerService extends IWalletManager.Stub {
    private final Map<String, WalletData> mWallets = new LinkedHashMap<>();

    public WalletData createDefaultETHWallet(String walletName, String mnemonics, String password) {
        WalletData wallet = importEthereumWallet(walletName, password, mnemonics, IMPORT_BY_MNEMONICS);
        if (wallet != null) wallet.isDefault = true;
        return wallet;
    }

    public List<WalletData> createWallet(String walletName, String password) {
        List<String> words = new DeterministicSeed(new SecureRandom(), 128, "").getMnemonicCode();
        return List.of(fromWords(walletName, WALLET_CHAIN_TYPE_BTC, words, password),
                fromWords(walletName, WALLET_CHAIN_TYPE_ETH, words, password));
    }

    public WalletData createEthereumWallet(String name, String password) {
        List<String> words = new DeterministicSeed(new SecureRandom(), 128, "").getMnemonicCode();
        return fromWords(name, WALLET_CHAIN_TYPE_ETH, words, password);
    }

    public WalletData importEthereumWallet(String name, String password, String data, int importType) {
        try {
            if (importType == IMPORT_BY_MNEMONICS) {
                MnemonicCode.INSTANCE.check(List.of(data.split(" ")));
                return fromWords(name, WALLET_CHAIN_TYPE_ETH, List.of(data.split(" ")), password);
            }
            Credentials keys = importType == IMPORT_BY_KEYSTORE
                    ? WalletUtils.loadJsonCredentials(password, data) : Credentials.create(data);
            return add(name, WALLET_CHAIN_TYPE_ETH, null, keys.getEcKeyPair().getPrivateKey(), password);
        } catch (Exception e) {
            return null;
        }
    }

    private WalletData fromWords(String name, String chainType, List<String> words, String password) {
        DeterministicKey master = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(words, ""));
        DeterministicKey key = new DeterministicHierarchy(master).get(HDPath.parsePath(chainType + "/0H/0/0"), false, true);
        return add(name, chainType, String.join(" ", words), key.getPrivKey(), password);
    }

    private WalletData add(String name, String chainType, String mnemonics, BigInteger privateKey, String password) {
        String address = WALLET_CHAIN_TYPE_BTC.equals(chainType)
                ? LegacyAddress.fromKey(MainNetParams.get(), ECKey.fromPrivate(privateKey)).toString()
                : Keys.toChecksumAddress(Keys.getAddress(ECKeyPair.create(privateKey)));
        WalletData wallet = new WalletData(name, address, chainType, aes128Encrypt(mnemonics, password),
                aes128Encrypt(Numeric.toHexStringWithPrefixZeroPadded(privateKey, 64), password));
        mWallets.put(address, wallet);
        return wallet;
    }

    public List<WalletData> getAllWallets() {
        return List.copyOf(mWallets.values());
    }

    public List<WalletData> getWalletsForChainType(String chainType) {
        return mWallets.values().stream().filter(w -> w.chainType.equals(chainType)).toList();
    }

    public WalletData getWalletDataByAddress(String address) {
        return mWallets.get(address);
    }

    public int updateWalletNameForAddress(String newName, String address) {
        WalletData wallet = mWallets.get(address);
        if (wallet == null) return CODE_WALLET_NOT_EXIST;
        for (WalletData other : getWalletsForChainType(wallet.chainType)) {
            if (newName.equals(other.name) && other != wallet) return CODE_REPEAT_NAME;
        }
        wallet.name = newName;
        return CODE_NO_ERROR;
    }

    public int updateWalletAvatarForAddress(String avatar, String address) {
        WalletData wallet = mWallets.get(address);
        if (wallet == null) return CODE_WALLET_NOT_EXIST;
        wallet.avatar = avatar;
        return CODE_NO_ERROR;
    }

    public int updateEthereumWalletPassword(String address, String originalPwd, String newPwd) {
        WalletData wallet = mWallets.get(address);
        if (wallet == null) return CODE_WALLET_NOT_EXIST;
        String privateKey = aes128Decrypt(wallet.encryptedPrivateKey, originalPwd);
        if (privateKey == null) return CODE_ERROR_PASSWORD;
        wallet.encryptedMnemonics = aes128Encrypt(aes128Decrypt(wallet.encryptedMnemonics, originalPwd), newPwd);
        wallet.encryptedPrivateKey = aes128Encrypt(privateKey, newPwd);
        return CODE_NO_ERROR;
    }

    public int deleteWalletByAddress(String address) {
        WalletData wallet = mWallets.get(address);
        if (wallet == null) return CODE_WALLET_NOT_EXIST;
        if (wallet.isDefault) return CODE_DEFAULT_WALLET_CANNOT_DELETE;
        mWallets.remove(address);
        return CODE_NO_ERROR;
    }

    public boolean isValidAddress(String address, String chainType) {
        try {
            if (WALLET_CHAIN_TYPE_BTC.equals(chainType)) return LegacyAddress.fromBase58(MainNetParams.get(), address) != null;
            return WALLET_CHAIN_TYPE_ETH.equals(chainType) && WalletUtils.isValidAddress(address);
        } catch (Exception e) {
            return false;
        }
    }

    private static Web3j web3j(String url) {
        return Web3j.build(new HttpService(url, true));
    }

    private static BigInteger call(String url, String token, String method, Type... args) throws Exception {
        String data = FunctionEncoder.encode(new Function(method, List.of(args), List.of()));
        Transaction call = Transaction.createEthCallTransaction(null, token, data);
        return Numeric.toBigInt(web3j(url).ethCall(call, LATEST).send().getValue());
    }

    public void getEthereumAccountBalanceByAddress(String url, String address, IOnETHBlanceGetListener listener)
            throws RemoteException {
        getEthereumTokenBalanceByAddress(url, address, null, listener);
    }

    public void getEthereumTokenBalanceByAddress(String url, String address, String tokenAddress,
            IOnETHBlanceGetListener listener) throws RemoteException {
        BigDecimal balance;
        try {
            balance = tokenAddress == null
                    ? new BigDecimal(web3j(url).ethGetBalance(address, LATEST).send().getBalance(), 18)
                    : new BigDecimal(call(url, tokenAddress, "balanceOf", new Address(address)),
                            call(url, tokenAddress, "decimals").intValue());
        } catch (Exception e) {
            listener.onETHBlanceGetError();
            return;
        }
        listener.onETHBlanceGetSuccess(balance.stripTrailingZeros().toPlainString());
    }

    public String transferEthereum(String url, String fromAddress, String tokenAddress, String password, String toAddress,
            double sendNum, double gasPrice, long gasLimit, String remark) {
        WalletData wallet = mWallets.get(fromAddress);
        try {
            Credentials keys = Credentials.create(aes128Decrypt(wallet.encryptedPrivateKey, password));
            BigDecimal amount = BigDecimal.valueOf(sendNum);
            String data = Numeric.toHexString(remark == null ? new byte[0] : remark.getBytes("UTF-8"));
            if (tokenAddress != null) {
                Uint units = new Uint(amount.movePointRight(call(url, tokenAddress, "decimals").intValue()).toBigInteger());
                data = FunctionEncoder.encode(new Function("transfer", List.of(new Address(toAddress), units), List.of()));
                amount = BigDecimal.ZERO;
            }
            BigInteger price = BigDecimal.valueOf(gasPrice).movePointRight(9).toBigInteger();
            return new RawTransactionManager(web3j(url), keys).sendTransaction(price, BigInteger.valueOf(gasLimit),
                    tokenAddress == null ? toAddress : tokenAddress, data,
                    amount.movePointRight(18).toBigInteger()).getTransactionHash();
        } catch (Exception e) {
            return null;
        }
    }

    public String getEthereumTransactionByHash(String url, String txHash) {
        try {
            return web3j(url).ethGetTransactionByHash(txHash).send().getRawResponse();
        } catch (Exception e) {
            return null;
        }
    }
}
