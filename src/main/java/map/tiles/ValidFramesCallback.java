/*
 * Receives either parsed frame times or an error message from a frame request.
 */
package map.tiles;

interface ValidFramesCallback {
    void onSuccess(ValidFrames frames);

    void onFailure(String error);
}
