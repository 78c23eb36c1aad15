/*
 * Carries one wallet's record (name, address, chain type, avatar, encrypted mnemonics and private
 * key, default flag) and makes it Parcelable so it can cross the wallet binder service.
 * writeToParcel packs the six strings into one array and then the flag, and CREATOR reads them
 * back in that same order, so the two must always change together.
 */
package caltadex.content;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletData implements Parcelable {
    public String name;
    public final String address;
    public final String chainType;
    public String avatar;
    public String encryptedMnemonics;
    public String encryptedPrivateKey;
    public boolean isDefault;

    public WalletData(String name, String address, String chainType, String encryptedMnemonics, String encryptedPrivateKey) {
        this.name = name;
        this.address = address;
        this.chainType = chainType;
        this.encryptedMnemonics = encryptedMnemonics;
        this.encryptedPrivateKey = encryptedPrivateKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Indices 0 to 4 follow the constructor's argument order and index 5 is avatar, which
        // createFromParcel relies on.
        dest.writeStringArray(new String[] {name, address, chainType, encryptedMnemonics, encryptedPrivateKey, avatar});
        dest.writeBoolean(isDefault);
    }

    public static final Creator<WalletData> CREATOR = new Creator<>() {
        @Override
        public WalletData createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            WalletData wallet = new WalletData(s[0], s[1], s[2], s[3], s[4]);
            wallet.avatar = s[5];
            wallet.isDefault = in.readBoolean();
            return wallet;
        }

        @Override
        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };
}
