package wta.com.picatrebax.custom_view
