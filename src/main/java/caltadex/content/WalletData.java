package caltadex.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallet as the wallet service hands it out. The mnemonics and the private key are sealed
 * with the wallet's password (DataCryptoUtils.aes128Encrypt); mnemonics are null for a wallet
 * imported by private key or keystore.
 */
public class WalletData implements Parcelable {
    private String mName;
    private final String mAddress;
    private final String mChainType;
    private String mAvatar;
    private String mEncryptedMnemonics;
    private String mEncryptedPrivateKey;
    private boolean mIsDefault;

    public WalletData(String name, String address, String chainType, String encryptedMnemonics,
                      String encryptedPrivateKey) {
        mName = name;
        mAddress = address;
        mChainType = chainType;
        mEncryptedMnemonics = encryptedMnemonics;
        mEncryptedPrivateKey = encryptedPrivateKey;
    }

    private WalletData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        mAvatar = in.readString();
        mIsDefault = in.readInt() != 0;
    }

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getAddress() { return mAddress; }
    public String getChainType() { return mChainType; }
    public String getAvatar() { return mAvatar; }
    public void setAvatar(String avatar) { mAvatar = avatar; }
    public String getEncryptedMnemonics() { return mEncryptedMnemonics; }
    public void setEncryptedMnemonics(String encryptedMnemonics) { mEncryptedMnemonics = encryptedMnemonics; }
    public String getEncryptedPrivateKey() { return mEncryptedPrivateKey; }
    public void setEncryptedPrivateKey(String encryptedPrivateKey) { mEncryptedPrivateKey = encryptedPrivateKey; }
    public boolean isDefault() { return mIsDefault; }
    public void setDefault(boolean isDefault) { mIsDefault = isDefault; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mChainType);
        dest.writeString(mEncryptedMnemonics);
        dest.writeString(mEncryptedPrivateKey);
        dest.writeString(mAvatar);
        dest.writeInt(mIsDefault ? 1 : 0);
    }

    public static final Creator<WalletData> CREATOR = new Creator<WalletData>() {
        @Override
        public WalletData createFromParcel(Parcel in) {
            return new WalletData(in);
        }

        @Override
        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };
}
