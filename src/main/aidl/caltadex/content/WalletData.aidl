package caltadex.content;

parcelable WalletData;
