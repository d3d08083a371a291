package com.ty.chat;

public final class R {
    private R() {
    }
}
