/*
 * Empty common supertype that lets different response bodies be handled as one kind.
 */
package ar.com.talmedex.akoko.api.response;

public abstract class BaseResponseDTO {

}
