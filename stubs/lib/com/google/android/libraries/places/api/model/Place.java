// Stand-in for the Places SDK's place model (com.google.android.libraries.places.api.model.Place), written
// for this project; it is not the library's code. A Parcelable data holder (id, name, address, address
// components) built with Place.builder(), so a picker screen can return it in an Intent extra.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only an id, name, address and address components are built, held and parcelled in this stub,
 * while the SDK's Place also offers fields such as getLatLng() and getPhoneNumber(), which this
 * stub lacks.
 */
public final class Place implements Parcelable {

    private final String id;
    private final String name;
    private final String address;
    private final AddressComponents addressComponents;

    private Place(String id, String name, String address, AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.addressComponents = addressComponents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address
                + ", addressComponents=" + addressComponents + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(addressComponents, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            String address = in.readString();
            AddressComponents components = in.readParcelable(AddressComponents.class.getClassLoader());
            return new Place(id, name, address, components);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public static final class Builder {
        private String id;
        private String name;
        private String address;
        private AddressComponents addressComponents;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setAddressComponents(AddressComponents addressComponents) {
            this.addressComponents = addressComponents;
            return this;
        }

        public Place build() {
            return new Place(id, name, address, addressComponents);
        }
    }
}
