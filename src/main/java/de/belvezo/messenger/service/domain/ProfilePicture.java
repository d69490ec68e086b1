/*
 * Holds a user's profile picture in one of two forms, chosen by constructor: raw thumbnail bytes
 * with an image name wrapped in PictureData, or thumb and full-size URIs with a mime type.
 * isDownloaded treats any non-null uri that is not an http or https link as local.
 */
package de.belvezo.messenger.service.domain;

import de.belvezo.messenger.util.UriUtil;

import java.io.Serializable;
import java.net.URI;

public class ProfilePicture implements Serializable
{

	private PictureData pictureData;
	private URI thumb;
	private URI uri;
	private String mimeType;

    public ProfilePicture()
    {

    }

	/**
	 * Only pictureData is set here, so hasThumb and isDownloaded return false for this form.
	 */
	public ProfilePicture(String imageName, byte[] thumb)
	{
		this.pictureData = new PictureData(imageName, thumb);
	}

	public ProfilePicture(URI thumb, URI uri, String mimeType)
	{
		this.thumb = thumb;
		this.uri = uri;
		this.mimeType = mimeType;
	}

	public PictureData getPictureData()
	{
		return pictureData;
	}

	public URI getThumb()
	{
		return thumb;
	}

	public void setThumb(URI thumb)
	{
		this.thumb = thumb;
	}

	public URI getUri()
	{
		return uri;
	}

	public void setUri(URI uri)
	{
		this.uri = uri;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public boolean isDownloaded()
	{
		// A null uri gives false; a file or other non-web URI gives true.
		return this.uri != null && !UriUtil.isHttpOrHttps(uri);
	}

	public boolean hasThumb()
	{
		return this.thumb != null;
	}

	public boolean hasPictureData()
	{
		return this.pictureData != null;
	}

	/**
	 * Stores the byte array as passed, without copying, so changes through the caller's reference
	 * show up here.
	 */
	public static class PictureData implements Serializable
	{
		private String imageName;
		private byte[] thumb;

		public PictureData(String imageName, byte[] thumb)
		{
			this.imageName = imageName;
			this.thumb = thumb;
		}

		public String getImageName()
		{
			return imageName;
		}

		public void setImageName(String imageName)
		{
			this.imageName = imageName;
		}

		public byte[] getThumb()
		{
			return thumb;
		}

		public void setThumb(byte[] thumb)
		{
			this.thumb = thumb;
		}
	}

}
