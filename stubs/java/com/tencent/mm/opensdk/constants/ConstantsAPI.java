// Stand-in for the WeChat OpenSDK's ConstantsAPI (request/answer types); not the real library.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
