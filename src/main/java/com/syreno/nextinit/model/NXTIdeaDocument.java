/*
 * Describes an uploaded idea document: file metadata, its URL, delete endpoint data and creation
 * date. NXTIdeaDocumentList wraps a page of them with item counts.
 */
package com.syreno.nextinit.model;

import com.framework.library.json.NXTDateContainerInterface;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class NXTIdeaDocument implements Serializable {

	@SerializedName(value = "deleteType")
	private String deleteType;
	
	@SerializedName(value = "deleteUrl")
	private String deleteUrl;
	
	@SerializedName(value = "name")
	private String name;
	
	@SerializedName(value = "size")
	private long size;
	
	@SerializedName(value = "type")
	private String type;
	
	@SerializedName(value = "url")
	private String url;
	
	@SerializedName(value = "created")
	private NXTDateContainerInterface created;


	/**
	 * Sets only the file fields; deleteType, deleteUrl and created stay null, so getCreated throws
	 * NullPointerException on an instance built this way.
	 */
	public NXTIdeaDocument(String url, String filename, long size, String type) {
		this.url = url;
		this.name = filename;
		this.size = size;
		this.type = type;
	}

	public String getDeleteType() {
		return deleteType;
	}
	
	public String getDeleteUrl() {
		return deleteUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Date getCreated() {
		return created.getDate();
	}
	
	public static class NXTIdeaDocumentList implements Serializable {

		@SerializedName(value = "items")
		private int items;
	
		@SerializedName(value = "total")
		private int total;
		
		@SerializedName(value = "data")
		private NXTIdeaDocument[] documents;


		/**
		 * Starts with an empty array rather than null, so addDocument can run before any
		 * deserialization.
		 */
		public static NXTIdeaDocumentList create(){
			NXTIdeaDocumentList documentList = new NXTIdeaDocumentList();
			documentList.documents = new NXTIdeaDocument[0];
			return documentList;
		}
		
		public NXTIdeaDocument[] getDocuments() {
			return documents;
		}
		
		public int getItems() {
			return items;
		}
		
		public int getTotal() {
			return total;
		}
		
		/**
		 * Prepends the document. For example, [a, b] plus c gives [c, a, b]. A null document is
		 * ignored. It needs documents to be non-null and does not update items or total.
		 */
		public void addDocument(NXTIdeaDocument newDoc){
			
			if(newDoc != null){
				NXTIdeaDocument[] newDocs = new NXTIdeaDocument[this.documents.length + 1];
				newDocs[0] = newDoc;
				System.arraycopy(this.documents, 0, newDocs, 1, this.documents.length);
				this.documents = newDocs;
			}
		}
		
	}
		
}
