package com.actions.ibluz;

public final class R {
};
