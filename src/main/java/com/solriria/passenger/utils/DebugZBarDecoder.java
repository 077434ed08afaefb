/*
 * Adds nothing to ZBarDecoder: the constructor passes the decode listener and the accepted code
 * types straight to it.
 */
package com.solriria.passenger.utils;

import cn.simonlee.xcodescanner.core.GraphicDecoder;
import cn.simonlee.xcodescanner.core.ZBarDecoder;

/**文件描述：相机预览帧使用的二维码解码器
 * ===========================================================*/
public class DebugZBarDecoder extends ZBarDecoder {

    public DebugZBarDecoder(GraphicDecoder.DecodeListener listener, int[] codeTypes) {
        super(listener, codeTypes);
    }
}
