/*
 * Response carrying an app identifier string and a version string.
 */
package ar.com.talmedex.akoko.api.response;

public class VersionResponseDTO extends BaseResponseDTO {

    public String app;
    public String version;

}
