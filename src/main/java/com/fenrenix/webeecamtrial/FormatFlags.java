package com.fenrenix.webeecamtrial;

/* Resolutions and formats one preview format of the camera supports (what the resolution menu offers) */
public class FormatFlags {
    /* Preview resolutions VGA, HD and FHD */
    public boolean previewVga, previewHd, previewFhd;
    /* Formats of the camera */
    public boolean mjpgSupported, yuvSupported;
    /* Still capture resolutions */
    public boolean res320x240, res640x480, res960x540, res1280x720, res1920x1080, res2048x1536, res2304x1536,
            res2688x1520, res2592x1944, res3264x2448, res3840x2160, res4096x2160, res4208x3120;
}
