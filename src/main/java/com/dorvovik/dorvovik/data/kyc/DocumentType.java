/*
 * Plain data holder for a document type: an integer id, a name, and a string kept in
 * no_image_required, which toString labels "sides". The no-argument constructor marks an unset
 * instance with id -1 and empty strings, and the setters assign without checks.
 */
package com.dorvovik.dorvovik.data.kyc;

public class DocumentType {
    private int id;
    private String document_name, no_image_required;

    public DocumentType() {
        this.id = -1;
        this.document_name = "";
        this.no_image_required = "";
    }

    /**
     * Arguments come in the order name, photos, id, and photos fills no_image_required.
     */
    public DocumentType(String name, String photos, int id) {
        this.document_name = name;
        this.no_image_required = photos;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDocument_name() {
        return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

    public String getNo_image_required() {
        return no_image_required;
    }

    public void setNo_image_required(String no_image_required) {
        this.no_image_required = no_image_required;
    }

    @Override
    public String toString() {
        return " Id = " + id + ", name = " + document_name + ", sides = " + no_image_required;
    }
}
