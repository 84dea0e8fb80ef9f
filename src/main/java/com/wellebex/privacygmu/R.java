package com.wellebex.privacygmu;

public final class R {
}
