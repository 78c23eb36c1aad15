package caltadex.app;

import caltadex.content.WalletData;

interface IWalletManager {
    WalletData createDefaultETHWallet(String walletName, String mnemonics, String password);
    List<WalletData> createWallet(String walletName, String password);
    WalletData createEthereumWallet(String name, String password);
    int deleteWalletByAddress(String address);
    int updateWalletNameForAddress(String newName, String address);
    int updateWalletAvatarForAddress(String avatar, String address);
    int updateEthereumWalletPassword(String address, String originalPwd, String newPwd);
    WalletData importEthereumWallet(String name, String password, String data, int importType);
    void getEthereumAccountBalanceByAddress(String url, String address, IOnETHBlanceGetListener listener);
    void getEthereumTokenBalanceByAddress(String url, String address, String tokenAddress, IOnETHBlanceGetListener listener);
    String transferEthereum(String url, String fromAddress, String tokenAddress, String password, String toAddress,
            double sendNum, double gasPrice, long gasLimit, String remark);
    String getEthereumTransactionByHash(String url, String txHash);
    List<WalletData> getAllWallets();
    List<WalletData> getWalletsForChainType(String chainType);
    WalletData getWalletDataByAddress(String address);
    boolean isValidAddress(String address, String chainType);
}
