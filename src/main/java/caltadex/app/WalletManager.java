/*
 * Exposes wallet operations from a system service registered under the name "wallet" as an
 * in-process client API. Nearly every method looks up the binder, forwards its arguments unchanged
 * to IWalletManager, and turns a RemoteException into a log line plus a fallback value: null,
 * false or CODE_OTHER_ERROR. Overloads without a url argument fill in MAINNET_URL. Balance queries
 * return nothing directly; the caller's listener is wrapped in a binder stub that the service
 * calls back. The two decrypt methods never touch the service and run DataCryptoUtils locally.
 */
package caltadex.app;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import caltadex.content.WalletData;
import caltadex.util.DataCryptoUtils;

import java.util.List;

public class WalletManager {
    private static final String TAG = "WalletManager";

    private final Context mContext;

    /**
     * importEthereumWallet passes its importType through untouched, so only the service decides
     * how each of these codes treats the data string.
     */
    public static final int IMPORT_BY_PRIVATE_KEY = 0;
    public static final int IMPORT_BY_MNEMONICS = 1;
    public static final int IMPORT_BY_KEYSTORE = 2;

    public static final String WALLET_CHAIN_TYPE_BTC = "M/44H/0H";
    public static final String WALLET_CHAIN_TYPE_ETH = "M/44H/60H";

    /**
     * The int-returning methods hand back whatever code the service returns. The only code
     * produced in this class is CODE_OTHER_ERROR, on a failed binder call, and it is the only
     * negative one.
     */
    public static final int CODE_NO_ERROR = 0;
    public static final int CODE_REPEAT_NAME = 100;
    public static final int CODE_ERROR_PASSWORD = 200;
    public static final int CODE_WALLET_NOT_EXIST = 300;
    public static final int CODE_WALLET_EXCEPTION = 400;
    public static final int CODE_DEFAULT_WALLET_CANNOT_DELETE = 500;
    public static final int CODE_OTHER_ERROR = -100;

    /**
     * Default endpoint used by every overload that takes no url, so those calls always go to this
     * one fixed endpoint.
     */
    private static final String MAINNET_URL = "https://mainnet.infura.io/YOUR_INFURA_PROJECT_ID";

    public WalletManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * The service is looked up again on every call and nothing is cached, so each call gets
     * whatever binder is registered at that moment.
     */
    private IWalletManager getWalletService() {
        return IWalletManager.Stub.asInterface(ServiceManager.getService("wallet"));
    }

    /**
     * A null result means either that the binder call failed or that the service itself returned
     * null; the caller cannot tell which.
     */
    public WalletData createDefaultETHWallet(final String walletName, final String mnemonics, final String password) {
        try {
            return getWalletService().createDefaultETHWallet(walletName, mnemonics, password);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#createDefaultETHWallet", e);
        }
        return null;
    }

    /**
     * Returns a list rather than a single wallet; null on a failed binder call, never an empty
     * list produced here.
     */
    public List<WalletData> createWallet(final String walletName, final String password) {
        try {
            return getWalletService().createWallet(walletName, password);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#createWallet", e);
        }
        return null;
    }

    public WalletData createEthereumWallet(final String name, final String password) {
        try {
            return getWalletService().createEthereumWallet(name, password);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#createEthereumWallet", e);
        }
        return null;
    }

    /**
     * A binder failure yields -100 (CODE_OTHER_ERROR), not any of the positive codes such as
     * CODE_WALLET_NOT_EXIST.
     */
    public int deleteWalletByAddress(final String address) {
        try {
            return getWalletService().deleteWalletByAddress(address);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#deleteWalletByAddress", e);
        }
        return CODE_OTHER_ERROR;
    }

    /**
     * The new value comes first and the address second, the same order as
     * updateWalletAvatarForAddress but the reverse of updateEthereumWalletPassword.
     */
    public int updateWalletNameForAddress(final String newName , final String address) {
        try {
            return getWalletService().updateWalletNameForAddress(newName, address);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#updateWalletNameForAddress", e);
        }
        return CODE_OTHER_ERROR;
    }

    public int updateWalletAvatarForAddress(final String avatar, final String address) {
        try {
            return getWalletService().updateWalletAvatarForAddress(avatar, address);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#updateWalletAvatarForAddress", e);
        }
        return CODE_OTHER_ERROR;
    }

    /**
     * Here the address comes first, followed by the old password and then the new one.
     */
    public int updateEthereumWalletPassword(final String address, final String originalPwd, final String newPwd) {
        try {
            return getWalletService().updateEthereumWalletPassword(address, originalPwd, newPwd);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#updateEthereumWalletPassword", e);
        }
        return CODE_OTHER_ERROR;
    }

    /**
     * Returns the imported wallet's data, or null if the binder call throws.
     */
    public WalletData importEthereumWallet(final String name, final String password, final String data,
                                            final int importType) {
        try {
            return getWalletService().importEthereumWallet(name, password, data, importType);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#importEthereumWallet", e);
        }
        return null;
    }

    /**
     * The result arrives only through the listener. If the binder call throws, the exception is
     * logged and neither listener method is ever called, so the caller waits with no callback.
     */
    public void getEthereumAccountBalanceByAddress(final String address, OnETHBlanceGetListener onETHBlanceGetListener) {
        getEthereumAccountBalanceByAddress(MAINNET_URL, address, onETHBlanceGetListener);
    }

    /**
     * A new delegate is built for each request, so concurrent queries each keep their own
     * listener.
     */
    public void getEthereumAccountBalanceByAddress(final String url, final String address, OnETHBlanceGetListener onETHBlanceGetListener) {
        try {
            OnETHBlanceGetListenerDelegate delegate = new OnETHBlanceGetListenerDelegate(onETHBlanceGetListener);
            getWalletService().getEthereumAccountBalanceByAddress(url, address, delegate);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getEthereumAccountBalanceByAddress", e);
        }
    }

    /**
     * Same flow as the account balance query, with tokenAddress added to pick which balance the
     * service reports.
     */
    public void getEthereumTokenBalanceByAddress(final String address, final String tokenAddress, OnETHBlanceGetListener onETHBlanceGetListener) {
        getEthereumTokenBalanceByAddress(MAINNET_URL, address, tokenAddress, onETHBlanceGetListener);
    }

    public void getEthereumTokenBalanceByAddress(final String url, final String address, final String tokenAddress, OnETHBlanceGetListener onETHBlanceGetListener) {
        try {
            OnETHBlanceGetListenerDelegate delegate = new OnETHBlanceGetListenerDelegate(onETHBlanceGetListener);
            getWalletService().getEthereumTokenBalanceByAddress(url, address, tokenAddress, delegate);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getEthereumTokenBalanceByAddress", e);
        }
    }

    /**
     * sendNum and gasPrice reach the service as doubles with no unit conversion here; the returned
     * string is whatever the service produces, or null on binder failure.
     */
    public String transferEthereum(final String fromAddress, final String tokenAddress, final String password, final String toAddress,
                                   final double sendNum,  final double gasPrice, final long gasLimit, final String remark) {
        return transferEthereum(MAINNET_URL, fromAddress, tokenAddress, password, toAddress, sendNum, gasPrice, gasLimit, remark);
    }

    public String transferEthereum(final String url, final String fromAddress, final String tokenAddress, final String password, final String toAddress,
                                    final double sendNum,  final double gasPrice, final long gasLimit, final String remark) {
        try {
            return getWalletService().transferEthereum(url, fromAddress, tokenAddress, password, toAddress, sendNum, gasPrice, gasLimit, remark);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#transferEthereum", e);
        }
        return null;
    }

    public String getEthereumTransactionByHash(final String txHash) {
        return getEthereumTransactionByHash(MAINNET_URL, txHash);
    }

    public String getEthereumTransactionByHash(final String url, final String txHash) {
        try {
            return getWalletService().getEthereumTransactionByHash(url, txHash);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getEthereumTransactionByHash", e);
        }
        return null;
    }

    /**
     * A null return signals a failed binder call and is not the same as an empty list.
     */
    public List<WalletData> getAllWallets() {
        try {
            return getWalletService().getAllWallets();
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getAllWallets", e);
        }
        return null;
    }

    public List<WalletData> getWalletsForChainType(String chainType) {
        try {
            return getWalletService().getWalletsForChainType(chainType);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getWalletsForChainType", e);
        }
        return null;
    }

    public WalletData getWalletDataByAddress(final String address) {
        try {
            return getWalletService().getWalletDataByAddress(address);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#getWalletDataByAddress", e);
        }
        return null;
    }

    /**
     * A failed binder call returns false, which looks the same as an address the service judged
     * invalid.
     */
    public boolean isValidAddress(String address, String chainType) {
        try {
            return getWalletService().isValidAddress(address, chainType);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IWalletManager#isValidAddress", e);
        }
        return false;
    }

    /**
     * Decryption runs in the caller's process with the password as the key, and no service call is
     * made; decryptPrivateKey uses the same routine.
     */
    public String decryptMnemonics(String encryptedMnemonics, String password) {
        return DataCryptoUtils.aes128Decrypt(encryptedMnemonics, password);
    }

    public String decryptPrivateKey(String encryptedPrivateKey, String password) {
        return DataCryptoUtils.aes128Decrypt(encryptedPrivateKey, password);
    }

    /**
     * Callbacks come from the service through OnETHBlanceGetListenerDelegate. Calls arriving from
     * another process run on a binder thread, so implementations should not assume they are on the
     * main thread.
     */
    public interface OnETHBlanceGetListener {
        public void onETHBlanceGetError();

        public void onETHBlanceGetSuccess(String balance);
    }

    /**
     * A non-static inner class, so each delegate also keeps a reference to its enclosing
     * WalletManager for as long as the service holds the stub.
     */
    public class OnETHBlanceGetListenerDelegate extends IOnETHBlanceGetListener.Stub {
        private OnETHBlanceGetListener mListener;

        public OnETHBlanceGetListenerDelegate(OnETHBlanceGetListener listener) {
            mListener = listener;
        }

        @Override
        public void onETHBlanceGetError() {
            // Forwards straight to the wrapped listener, with no thread switch and no error
            // handling around it.
            mListener.onETHBlanceGetError();
        }

        @Override
        public void onETHBlanceGetSuccess(String balance) {
            // The balance string is passed on exactly as the service sent it, with no parsing
            // here.
            mListener.onETHBlanceGetSuccess(balance);
        }
    }
}
