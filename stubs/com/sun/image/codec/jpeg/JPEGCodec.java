/*
 * Stand-in for the JPEG codec that older JDKs shipped and Java 17 lacks: it hands on to the JPEG
 * writer of javax.imageio. Only the members the project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec {
    private JPEGCodec() {
    }

    /**
     * Encoding parameters: only the quality is used.
     */
    private static final class Param implements JPEGEncodeParam {
        float quality = 0.75f;

        /**
         * forceBaseline is ignored here, unlike the JDK's JPEG codec, where true limits the
         * quantization tables to values valid for baseline JPEG.
         */
        public void setQuality(float quality, boolean forceBaseline) {
            this.quality = quality;
        }
    }

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            private Param _param = new Param();

            public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
                return new Param();
            }

            public void setJPEGEncodeParam(JPEGEncodeParam param) {
                _param = (Param)param;
            }

            public void encode(BufferedImage image) throws IOException {
                ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
                ImageWriteParam p = writer.getDefaultWriteParam();
                p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                p.setCompressionQuality(_param.quality);
                ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), p);
                ios.flush();
                writer.dispose();
            }
        };
    }
}
