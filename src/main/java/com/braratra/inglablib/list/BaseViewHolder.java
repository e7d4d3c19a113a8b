package com.braratra.inglablib.list;

// All ViewHolders should extend this class
public abstract class BaseViewHolder {
}
