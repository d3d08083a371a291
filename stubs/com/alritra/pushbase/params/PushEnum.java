// Stand-in for the push SDK's PushEnum: the push channels it can use.
package com.alritra.pushbase.params;

public enum PushEnum {
    DEFAULT, UPUSH, HUAWEIPUSH, HONORPUSH, XIAOMIPUSH, OPPOPUSH, VIVOPUSH
}
