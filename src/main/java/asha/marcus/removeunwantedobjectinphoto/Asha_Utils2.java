package asha.marcus.removeunwantedobjectinphoto;

/** Flags the screens share. */
public class Asha_Utils2 {
    /** Set once the paint screen has saved a photo. */
    public static boolean creat;
}
